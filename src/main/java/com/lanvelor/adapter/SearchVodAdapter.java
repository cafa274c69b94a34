/*
 * Binds the cells of an on-screen search keyboard: one-character strings are shown as text, while
 * the words "space", "clear", "delete" and "search" are shown as icons.
 */
package com.lanvelor.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class SearchVodAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SearchVodAdapter() {
        super(R.layout.search_char_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        // Multi-character entries are special keys shown as icons
        if(s.length()>1){
            // With this library's BaseViewHolder, setGone(id, false) sets the view to GONE and
            // setVisible(id, true) shows it, so only the icon takes part in layout.
            helper.setGone(R.id.tv_char,false);
            helper.setVisible(R.id.iv_char,true);
            if(TextUtils.equals(s,"space")){
                helper.setImageResource(R.id.iv_char, R.drawable.ga);
            }else if(TextUtils.equals(s,"clear")){
                helper.setImageResource(R.id.iv_char, R.drawable.clear);
            }else if(TextUtils.equals(s,"delete")){
                helper.setImageResource(R.id.iv_char, R.drawable.backspace);
            }else if(TextUtils.equals(s,"search")){
                helper.setImageResource(R.id.iv_char, R.drawable.sp);
            }
        }else{
            // For a single character the roles swap: the text is shown and the icon is removed
            // from the layout.
            helper.setVisible(R.id.tv_char,true);
            helper.setGone(R.id.iv_char,false);
            helper.setText(R.id.tv_char,s.toString());
        }
    }
}
