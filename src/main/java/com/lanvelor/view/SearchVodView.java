/*
 * Builds a five-column on-screen keyboard of letters, digits and four command keys, and collects
 * the typed keyword in a text view. Clicks are looked up by position in keys. Command keys edit or
 * submit the keyword, and any other key appends its lower-case label. The search key posts a
 * SearchVodEvent with the keyword to EventBus subscribers.
 */
package com.lanvelor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.adapter.SearchVodAdapter;
import com.lanvelor.model.SearchVodEvent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchVodView extends RelativeLayout{
    /**
     * The order of this list sets both the grid order and the position lookup in onKeyClick.
     */
    private List<String> keys = new ArrayList<>();
    private TextView keywordText;
    private RecyclerView keyboardRecycler;
    private SearchVodAdapter keyboardAdapter;

    public SearchVodView(Context context) {
        super(context);
        initView();
    }
    public SearchVodView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.search_vod_view, this);
        keywordText = view.findViewById(R.id.tv_searchContent);
        keyboardRecycler = view.findViewById(R.id.rvList);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        keyboardRecycler.setLayoutManager(layoutManager);
        keyboardAdapter = new SearchVodAdapter();
        keyboardAdapter.setOnItemClickListener((adapter, itemView, position) -> onKeyClick(adapter, itemView, position));
        keyboardRecycler.setAdapter(keyboardAdapter);

        loadKeys();
    }

    private void loadKeys(){
        keys = new ArrayList<>();

        // Codes 65 to 90 give the letters A–Z, so positions 0–25 are letters, 26–35 the digits
        // 0–9, and 36–39 space, clear, delete and search.
        for(int i = 65; i<=90; i++) {
            keys.add(String.valueOf((char) i));
        }
        for(int i = 0; i<=9; i++) {
            keys.add(String.valueOf(i));
        }
        keys.add("space");
        keys.add("clear");
        keys.add("delete");
        keys.add("search");

        keyboardAdapter.setNewData(keys);
    }

    private void onKeyClick(BaseQuickAdapter adapter, View view, int position){
        // Labels are compared in lower case, and the four command labels already are; a letter key
        // is appended lower-cased, so position 0 ("A") appends "a".
        switch (keys.get(position).toLowerCase()){
            case "space":
                keywordText.append(" ");
                break;

            case "clear":
                keywordText.setText("");
                break;

            case "delete":
                // Removes only the last character, so "ab1" becomes "ab"; nothing happens on an
                // empty keyword.
                if(!TextUtils.isEmpty(keywordText.getText())){
                    keywordText.setText(keywordText.getText().subSequence(0, keywordText.getText().toString().length() - 1));
                }
                break;

            case "search":
                // An empty keyword shows the keyboard hint and posts nothing; a keyword made only
                // of spaces is not empty and is posted as it is.
                if(TextUtils.isEmpty(keywordText.getText())){
                    Toast.makeText(getContext(), R.string.keyboard_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                EventBus.getDefault().post(new SearchVodEvent(keywordText.getText().toString()));
                break;

            default:
                keywordText.append(keys.get(position).toLowerCase());
                break;
        }
    }

    /**
     * Replaces the shown keyword without posting a search.
     */
    public void setKeyword(String keyword){
        keywordText.setText(keyword);
    }
}
