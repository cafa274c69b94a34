/*
 * Binds category names for the program-guide category list, highlighting the row at
 * selectedPosition and tracking which row has focus. convert sets the name and color and installs
 * the focus listener, plus, when a key navigation listener is present, a key listener that reports
 * D-pad presses leaving the top or bottom of the list. Item ids equal positions and are declared
 * stable in the constructor.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.listener.ItemListener;

import com.lanvelor.model.LiveCateInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fun.tv.go.south.R;

public class EpgClassifyAdapter extends BaseQuickAdapter<LiveCateInfo, BaseViewHolder> {

    private Context context;
    /**
     * -1 means no highlight; setSelectedPosition does not notify, so the caller has to trigger a
     * rebind for the color to change.
     */
    private int selectedPosition = -1;
    ItemListener focusListener;
    private int focusedPosition;
    /**
     * Read at bind time; rows bound while it was null get no key listener.
     */
    private EpgClassifyKeyListener keyNavListener;

    public interface EpgClassifyKeyListener {
        void onUpBoundary();
        void onDownBoundary();
    }

    public void setKeyNavListener(EpgClassifyKeyListener listener) {
        this.keyNavListener = listener;
    }

    public EpgClassifyAdapter(Context context){
        super(R.layout.epg_classify_list_item);
        this.context = context;
        setHasStableIds(true);
    }

    /**
     * Only gaining focus has an effect: it records the position for getFocusedPosition and
     * forwards it to focusListener if one is set.
     */
    private void onItemFocusChanged(BaseViewHolder holder, View view, boolean hasFocus) {
        if(hasFocus){
            this.focusedPosition = holder.getLayoutPosition();
            if( focusListener != null){
                focusListener.onItemAction(view, holder.getLayoutPosition());
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveCateInfo item){

        holder.setText(R.id.tv_classifyName, item.getClassify());

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> onItemFocusChanged(holder, view, hasFocus));

        // Both colors are set on each bind because holders are reused.
        if( selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition ){
            holder.setTextColor(R.id.tv_classifyName, ContextCompat.getColor(context, R.color.epg_list_select_text_color));
        }else{
            holder.setTextColor(R.id.tv_classifyName, ContextCompat.getColor(context, R.color.color_white));
        }

        if (keyNavListener != null) {
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Same boundary rule as the channel list: UP on position 0 or DOWN on the last
                    // position, on key down, is consumed and reported; with one item only UP is
                    // reported.
                    if(holder.getLayoutPosition() == 0){
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                            keyNavListener.onUpBoundary();
                            return true;
                        }
                    } else if(holder.getLayoutPosition() == getData().size() - 1){
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                            keyNavListener.onDownBoundary();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

    }

    public int getFocusedPosition(){
        return focusedPosition;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    /**
     * The id is the position itself, so an item's id changes if rows are inserted or removed above
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
