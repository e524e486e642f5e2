/*
 * Lets the user pick up to 20 indicator codes from topics parsed from the AQTopics.json asset, and
 * returns them to the calling fragment. show() launches the activity with the current codes. The
 * activity sets RESULT_OK with its own intent at once, and the fragment's selection list is read
 * from that intent's extra, or put back into it on recreation. Each topic becomes a radio tab.
 * Checking a tab builds a fresh adapter over that topic's subtree and reapplies the retained
 * search text. One selection list is shared with every tree item, and the badges are recounted
 * after each change.
 */
package com.almeza.edstats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.allario.libs.treerecycler.ITreeListItem;
import com.allario.libs.treerecycler.TreeItemUtils;
import com.allario.libs.treerecycler.TreeListItemComparator;
import com.almeza.common.util.ActivityUtils;
import com.almeza.edstats.R;
import com.almeza.edstats.adapters.AQIndsAdapter;
import com.almeza.edstats.objects.AQTopic;
import com.almeza.edstats.views.TabCountDrawable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AQSelectIndsActivity extends FontSetActivity {

    public static final String EXTRA_SELECTED_CODES = "selected_codes";

    /**
     * Copies the codes into a new ArrayList for the extra, so the caller's own list is not the
     * object handed over; the outcome comes back to the fragment's onActivityResult under
     * requestCode.
     */
    public static void show(Fragment fragment, int requestCode,
                            List<String> selectedCodes) {
        Intent intent = new Intent(fragment.getContext(),
                AQSelectIndsActivity.class);
        intent.putExtra(EXTRA_SELECTED_CODES, new ArrayList<>(selectedCodes));
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentViewAsDialogWhenLarge(this,
                R.layout.byindicator_ex);
        // Setting the result before any user action means that leaving by Back or by the done
        // button both report RESULT_OK with this intent, whose extra carries the selected codes.
        setResult(RESULT_OK, getIntent());
    }

    /**
     * Retained fragment: setRetainInstance keeps mSelectedCodes, mGroups and mSearchText alive
     * across rotation, and the null checks in onViewCreated depend on that.
     */
    public static class AQSelectIndsFragment extends Fragment implements
            TextWatcher, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
            Filter.FilterListener {
        private static final String SAVED_TAB_NUMBER = "saved_tab_number";

        private TabCountDrawable mAllSelectCounter;
        private RadioGroup mTabsRadioGroup;
        private EditText mEditTextSearch;
        private RecyclerView mList;
        private AQIndsAdapter mAdapter;
        /**
         * One topic per tab; initTabs gives each tab a view id equal to its index here.
         */
        private AQTopic mGroups[];
        private View mEmpty;
        /**
         * Survives rotation through the retained instance rather than EditText state saving, which
         * is switched off below.
         */
        private CharSequence mSearchText = "";
        /**
         * Assigned once, then only mutated in place; the same object is handed to every tree item
         * through setSelectedCodesContainer, so replacing it would break that sharing.
         */
        private ArrayList<String> mSelectedCodes;
        /**
         * One badge per tab, indexed like mGroups, rebuilt by initTabs on each view creation.
         */
        private TabCountDrawable[] mTabCountDrawables;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_byindicator_ex, container, false);
        }

        @Override
        public void onViewCreated(View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //初始化列表
            mList = (RecyclerView) view.findViewById(android.R.id.list);
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            mList.setHasFixedSize(true);
            mList.setItemAnimator(new DefaultItemAnimator());

            //初始化"无数据"的控件
            mEmpty = view.findViewById(android.R.id.empty);

            //初始化“总共选中的”的个数的控件
            TextView allCountTextView = (TextView) view.findViewById(R.id.limit_text);
            allCountTextView.setSelected(true);
            mAllSelectCounter = new TabCountDrawable(allCountTextView);

            //初始化完成按钮
            view.findViewById(R.id.done).setOnClickListener(this);

            mEditTextSearch = (EditText) view.findViewById(R.id.editTextSearch);
            // With saving off, the framework cannot restore old text after this method, over the
            // retained mSearchText set on the next line.
            mEditTextSearch.setSaveEnabled(false);
            mEditTextSearch.setText(mSearchText);

            //初始化切换标签控件
            mTabsRadioGroup = (RadioGroup) view.findViewById(R.id.tab_radioGroup);

            // Null only on the first view creation, because the instance is retained.
            if (mSelectedCodes == null) {
                //第一次显示
                mSelectedCodes = getActivity().getIntent().getStringArrayListExtra(EXTRA_SELECTED_CODES);
            } else {
                //横竖屏切换等原因，把保留的选择放回Intent
                getActivity().getIntent().putExtra(EXTRA_SELECTED_CODES, mSelectedCodes);
            }

            // Parsed once per retained instance; this must follow the selection code above,
            // because getGroups hands mSelectedCodes to every item.
            if (mGroups == null) {
                mGroups = getGroups();
            }

            // Must run before updateCounts, which indexes the badge array created in initTabs.
            initTabs(savedInstanceState);

            updateCounts();

            // Attached last because setText above would otherwise trigger filtering through
            // mAdapter, which stays null until initTabs checks the first tab.
            mEditTextSearch.addTextChangedListener(this);
        }

        /**
         * Sets the total badge from the list size and each tab badge from its topic's checked
         * count; call it after every change to mSelectedCodes.
         */
        private void updateCounts() {
            mAllSelectCounter.setCount(mSelectedCodes.size());
            for (int i = 0; i < mGroups.length; i++) {
                mTabCountDrawables[i].setCount(mGroups[i].getCheckedCount());
            }
        }

        /** 初始化每个标签 */
        private void initTabs(Bundle savedInstanceState) {
            mTabsRadioGroup.removeAllViews();
            // 把每个选项卡转换成RadioButton，然后装载在RadioGroup中
            mTabsRadioGroup.setOnCheckedChangeListener(this);

            mTabCountDrawables = new TabCountDrawable[mGroups.length];
            for (int index = 0; index < mGroups.length; index++) {
                AQTopic topic = mGroups[index];
                // Using the index as the view id lets onCheckedChanged map a checked id straight
                // to mGroups.
                RadioButton tab = (RadioButton) RadioButton.inflate(getActivity(),
                        R.layout.fragment_byindicator_ex_tabview, null);
                // 设置按钮Id
                tab.setId(index);
                // 设置按钮显示文字
                tab.setText(topic.getName());
                mTabsRadioGroup.addView(tab, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mTabCountDrawables[index] = new TabCountDrawable(tab);
            }

            int defaultTab = 0;
            // The listener is set before this call, so checking fires onCheckedChanged and builds
            // the first adapter. A saved index restores the tab, otherwise tab 0 is used; if the
            // third tab was selected before rotation, 2 was saved and check(2) reselects it.
            mTabsRadioGroup.check(savedInstanceState != null ? savedInstanceState.getInt(SAVED_TAB_NUMBER, defaultTab) : defaultTab);
        }

        /** 获取所有的分组 */
        private AQTopic[] getGroups() {
            AQTopic[] res;
            // Reads the topic tree with Gson. On IOException the result is an empty array, which
            // gives no tabs and nothing to list.
            try (Reader r = new InputStreamReader(getResources().getAssets().open("AQTopics.json"))) {
                JsonReader jr = new JsonReader(r);
                res = new Gson().fromJson(jr, AQTopic[].class);
            } catch (IOException e) {
                e.printStackTrace();
                res = new AQTopic[0];
            }
            for (AQTopic t : res) {
                // getLinearList flattens the subtree so the loop reaches every group and leaf,
                // attaching the shared selection list to each.
                for (AQTopic.AQTreeListItem item : TreeItemUtils.getLinearList(t.getSubTopics())) {
                    item.setSelectedCodesContainer(mSelectedCodes);
                    if (item.isGroup()) {
                        //所有组可见，子项按标题排序
                        item.setVisible(true);
                        Collections.sort(item.getChilds(), TreeListItemComparator.BY_TITLE_COMPARATOR);
                    }
                }
            }
            return res;
        }

        /**
         * Only checks the limit: returns false and shows a toast once 20 codes are selected, and
         * leaves adding to the caller.
         */
        private boolean isCanAdd() {
            boolean canAdd = false;
            if (mSelectedCodes.size() >= 20) {
                Toast.makeText(getContext(), R.string.max_count_reached_toast, Toast.LENGTH_SHORT).show();
            } else {
                canAdd = true;
            }
            return canAdd;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // pos is the tab index, because initTabs set each tab's id to its index.
            View tab = group.findViewById(checkedId);
            int pos = tab.getId();

            // A new adapter is built on every tab switch; its callbacks use this fragment's list,
            // counters and RecyclerView.
            mAdapter = new AQIndsAdapter() {
                @Override
                protected void onItemClick(final View view, AQTopic.AQTreeListItem item, int position) {
                    if (item.isGroup()) {
                        // After the 300 ms delay, scrolling by the row's current top moves the
                        // opened group to the top of the list.
                        if (item.isOpen()) {
                            //延迟滚动到展开的组
                            mList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mList.smoothScrollBy(0, view.getTop());
                                }
                            }, 300);
                        }
                    } else {
                        //选择or反选一个指标
                        if (item.isChecked()) {
                            mSelectedCodes.remove(item.getCode());
                        } else {
                            // At the limit the tap ends after the toast, with no refresh or
                            // recount.
                            if (!isCanAdd()) {
                                return;
                            }
                            mSelectedCodes.add(item.getCode());
                        }

                        //这里只需要刷新，不需要重新绑定数据集
                        mAdapter.notifyDataSetChanged();

                        updateCounts();
                    }
                }

                @Override
                public void onClickSelectAll(AQTopic.AQTreeListItem item) {
                    // Stops with a single toast when the list is already full, before any child is
                    // looked at.
                    if (!isCanAdd())
                        return;

                    for (ITreeListItem child : item.getChilds()) {
                        //这里用户选中全部时，现在正在过滤结果中的，都选中了
                        //还需要判断最多能选择20个指标
                        if (!mSelectedCodes.contains(child.getCode()) && mAdapter.isContainsInFiltered(child)) {
                            if (isCanAdd()) {
                                mSelectedCodes.add(child.getCode());
                            } else {
                                break;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    updateCounts();
                }

                @Override
                public void onClickDeselectAll(AQTopic.AQTreeListItem item) {
                    //这里用户反选全部时，整组全部反选
                    //因为此时的checkbox的显示是父节点的图标
                    //用户主要关注的是反选组节点，而不是result中的视图，所以这里不应该有过滤
                    for (ITreeListItem child : item.getChilds()) {
                        // Removing a code that is not in the list changes nothing, so unselected
                        // children are harmless here.
                        mSelectedCodes.remove(child.getCode());
                    }
                    mAdapter.notifyDataSetChanged();
                    updateCounts();
                }
            };
            // Binds the new adapter to the chosen topic's subtree.
            mAdapter.setItems(mGroups[pos].getSubTopics());
            mList.setAdapter(mAdapter);

            //如果在初始化时，已经旋转屏幕，那么之前输入的"mSearchText"应该保存到视图中
            mAdapter.getFilter().filter(mSearchText, this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            //保存当前选中的标签
            for (int i = 0; i < mTabsRadioGroup.getChildCount(); i++) {
                // The child's position equals the tab index. If no tab is checked, nothing is
                // stored and restore falls back to tab 0.
                RadioButton button = (RadioButton) mTabsRadioGroup.getChildAt(i);
                if (button.isChecked()) {
                    outState.putInt(SAVED_TAB_NUMBER, i);
                    break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /*Do nothing*/
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the text for the next view creation and refilters the current tab;
            // onFilterComplete then toggles the empty view.
            mSearchText = s;
            mAdapter.getFilter().filter(mSearchText, this);
        }

        @Override
        public void afterTextChanged(Editable s) {
            /*Do nothing*/
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.done:
                    // Back finishes the activity with the RESULT_OK intent set in its onCreate,
                    // which carries the selection.
                    getActivity().onBackPressed();
                    break;
            }
        }

        @Override
        public void onFilterComplete(int count) {
            // count is the number of items left after filtering; zero shows the placeholder.
            mEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
