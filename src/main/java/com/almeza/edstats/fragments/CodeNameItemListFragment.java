/*
 * Shows a list of codes through CodeNameItemsAdapter, built from the arguments that newInstance
 * stores. Each edit in the search box passes the full current text to the adapter's filter. The
 * host activity must implement OnSelectItemListener, because it is cast to that type and given to
 * the adapter, which reports selections to it.
 */
package com.almeza.edstats.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.almeza.edstats.R;
import com.almeza.edstats.adapters.CodeNameItemsAdapter;

import java.util.ArrayList;

/**
 * A simple {@link ListFragment} subclass.
 * Activities that use this fragment must implement the
 * {@link CodeNameItemListFragment.OnSelectItemListener} interface
 * to handle interaction events.
 *
 */
public class CodeNameItemListFragment extends ListFragment implements TextWatcher {
	/**
	 * Argument keys used both by newInstance, which writes them, and by onViewCreated, which reads
	 * them.
	 */
	private static final String ARG_CODES = "param1";
	private static final String ARG_CURRENT_CODE = "param2";
	private static final String ARG_IS_COUNTRIES = "param3";
	private static final String ARG_IS_SCROLLED_CONTENT = "param4";


	private CodeNameItemsAdapter mAdapter;
	private boolean isCountries;


	/**
	 * The list goes in as a Serializable, and the current code and both flags go in as plain
	 * values, all read back in onViewCreated.
	 */
	public static CodeNameItemListFragment newInstance(ArrayList<String>  codes, String code, boolean isCountries, boolean isScrolledContent) {
		CodeNameItemListFragment fragment = new CodeNameItemListFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_CODES, codes);
		args.putString(ARG_CURRENT_CODE, code);
		args.putBoolean(ARG_IS_COUNTRIES, isCountries);
		args.putBoolean(ARG_IS_SCROLLED_CONTENT, isScrolledContent);
		fragment.setArguments(args);
		return fragment;
	}

	public static CodeNameItemListFragment newInstance(ArrayList<String>  codes, String code, boolean isCountries) {
		// Same as the four-argument form with isScrolledContent set to false.
		return newInstance(codes, code, isCountries, false);
	}

	public CodeNameItemListFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_indicator_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EditText editText = (EditText) view.findViewById(R.id.editTextSearch);
		editText.addTextChangedListener(this);
		// The list must have been stored under ARG_CODES by newInstance.
		ArrayList<String> codes = (ArrayList<String>) getArguments().getSerializable(ARG_CODES);
		String currentCode = getArguments().getString(ARG_CURRENT_CODE);
		isCountries = getArguments().getBoolean(ARG_IS_COUNTRIES);
		mAdapter = new CodeNameItemsAdapter(
				getContext(),
				codes,
				currentCode,
                isCountries,
				getArguments().getBoolean(ARG_IS_SCROLLED_CONTENT),
				(OnSelectItemListener) getActivity());
		setListAdapter(mAdapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change refilters using the whole current text; Android's Filter applies the result
		// asynchronously.
		mAdapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {}

	/**
	 * Receives the chosen code; the adapter gets the host activity as this listener.
	 */
	public interface OnSelectItemListener {
		void onSelectItem(String code);
	}
}
