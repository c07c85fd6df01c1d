/*
 * Builds a vertical search box from an input field, a clear button and a hint list, and reports to
 * one registered listener. Each text change drives visibility: non-empty text shows the clear
 * button, shows the hint list only once an adapter is set, and forwards the text for autocomplete;
 * empty text hides both. Three paths end in startSearch: the keyboard's search or enter action,
 * the enter button, and a tapped hint, which first copies its text into the box through
 * setKeyword.
 */
package com.example.netease.wyxh.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netease.wyxh.R;

/**
 * Search box (layout search_layout): the input with delete and search buttons, and below it the
 * hints set by setTipsHintAdapter, shown while there is text. The search button, the keyboard's
 * search action or a tapped hint calls SearchViewListener.onSearch; typing calls
 * onRefreshAutoComplete.
 */
public class SearchView extends LinearLayout {

    /**
     * Only one listener is held at a time; both callbacks are made directly from this view's own
     * input handlers.
     */
    public interface SearchViewListener {
        /** The text changed (not empty). */
        void onRefreshAutoComplete(String text);

        /** A search for the text was asked for. */
        void onSearch(String text);
    }

    private EditText etInput;
    private View ivDelete;
    private ListView lvTips;
    /**
     * Null until setSearchViewListener is called; every call site checks for null, so text changes
     * and searches before then are dropped.
     */
    private SearchViewListener mListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true adds the layout's children straight into this
        // LinearLayout, and it must run before the findViewById lookups below or they would return
        // null.
        LayoutInflater.from(context).inflate(R.layout.search_layout, this, true);
        etInput = (EditText) findViewById(R.id.search_et_input);
        ivDelete = findViewById(R.id.search_iv_delete);
        lvTips = (ListView) findViewById(R.id.search_lv_tips);

        // onTextChanged also fires for programmatic setText, so the clear button and setKeyword
        // pass through this watcher too; for example, clearing gives length 0 and hides both the
        // clear button and the hints.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ivDelete.setVisibility(VISIBLE);
                    // Without an adapter the list stays hidden even while there is text.
                    if (lvTips.getAdapter() != null) {
                        lvTips.setVisibility(VISIBLE);
                    }
                    if (mListener != null) {
                        mListener.onRefreshAutoComplete(s.toString());
                    }
                } else {
                    ivDelete.setVisibility(GONE);
                    lvTips.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions can arrive with a null event, hence the null check; requiring
                // ACTION_DOWN keeps a hardware enter from searching twice, once for the press and
                // once for the release. Returning false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etInput.setText("");
            }
        });
        findViewById(R.id.search_btn_enter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's toString is the hint text for an ArrayAdapter of strings; the keyword
                // is set before startSearch so onSearch reads the tapped hint rather than the
                // typed text.
                setKeyword(parent.getAdapter().getItem(position).toString());
                startSearch();
            }
        });
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    /**
     * Setting the adapter does not show the list at once; it appears on the next non-empty text
     * change.
     */
    public void setTipsHintAdapter(ArrayAdapter<String> adapter) {
        lvTips.setAdapter(adapter);
    }

    /** Puts the text in the box, cursor at its end, without showing the hints. */
    public void setKeyword(String keyword) {
        etInput.setText(keyword);
        etInput.setSelection(etInput.length());
        // The setText above has just run the watcher, which may have shown the hints, so they are
        // hidden again afterwards; the watcher has also sent the keyword to onRefreshAutoComplete.
        lvTips.setVisibility(GONE);
    }

    /** Hides the hints and the keyboard, then reports the search. */
    private void startSearch() {
        lvTips.setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the input field's window token.
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        if (mListener != null) {
            // The current text is sent as it stands, so an empty box reports an empty string.
            mListener.onSearch(etInput.getText().toString());
        }
    }
}
