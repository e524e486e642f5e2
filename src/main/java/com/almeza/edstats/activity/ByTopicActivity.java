/*
 * Lists categories from a Config code set in a RecyclerView, each row showing a name and icon,
 * with an optional button that opens the category's PDF book from assets. Tapping a row opens
 * ByIndicatorActivity for that topic. Subclasses change the list and its behavior by overriding
 * getCodeSet, onCategoryClick and isButtonEnable, which the adapter's holders call back into.
 */
package com.almeza.edstats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almeza.common.beans.Category;
import com.almeza.common.config.Config;
import com.almeza.common.util.ResourceUtils;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ByTopicActivity extends BasicActivity {
	/**
	 * Format for a book's asset path; "x.pdf" becomes "books/x.pdf". ByIndicatorDataActivity uses
	 * it too.
	 */
	public static final String PDF_FOLDER = "books/%s";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bytopic);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.topics_list_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The list is loaded once in onCreate and never changes size afterwards.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TopicAdapter(loadCategoriesList()));
    }

    /**
     * Keeps the code set's order and resolves each code through Config.getCategory.
     */
    private List<Category> loadCategoriesList() {
        List<String> topicCodes = Config.get().getCodeSet(getCodeSet());
        List<Category> topics = new ArrayList<>();
        for (String code : topicCodes) {
            topics.add(Config.get().getCategory(code));
        }

        return topics;
    }

    protected String getCodeSet() {
        return "TOPICS";
    }

    /**
     * Default row action; the topic's code goes in the "BYINDICATORS_TOPIC" extra.
     */
    protected void onCategoryClick(Category category) {
        Intent intent = new Intent(this, ByIndicatorActivity.class);
        intent.putExtra("BYINDICATORS_TOPIC", category.getCode());

        startActivity(intent);
    }

    /**
     * Categories with an empty book are ignored.
     */
    protected void showBookFile(Category category) {
        if (!TextUtils.isEmpty(category.getBook())) {
            App.openPdfFromAssets(this, String.format(PDF_FOLDER, category.getBook()));
        }
    }

    /**
     * Book buttons appear only for the WDI application type.
     */
    protected boolean isButtonEnable() {
        return App.getApplicationType() == Config.ApplicationType.WDI;
    }


    public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ViewHolder> {
        private List<Category> topics;

        public TopicAdapter(List<Category> topics) {
            this.topics = topics;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.topic_list_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Category topic = topics.get(position);
            // The category is the tag of both the row and the button, so the click listeners, made
            // once per holder, read whichever category is currently bound.
            holder.itemView.setTag(topic);
            holder.button.setTag(topic);

            holder.text.setText(topic.getName());

            holder.text.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(topic.getIcon()), null, null, null);
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView text;
            public View button;

            public ViewHolder(View view) {
                super(view);

                text = (TextView) view.findViewById(android.R.id.text1);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCategoryClick((Category) v.getTag());
                    }
                });

                button = view.findViewById(android.R.id.button1);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBookFile((Category) v.getTag());
                    }
                });
                // Visibility is set once when the holder is created, not on each bind.
                button.setVisibility(isButtonEnable() ?  View.VISIBLE : View.GONE);
            }
        }
    }
}
