/*
 * Shows plain strings as clickable rows in a RecyclerView. fillList turns each object into a
 * StringListItem using its toString and hands the list to RecyclerViewDataItemAdapter. When a
 * row's view is set up, initializeView puts the text into the row's TextView and wires a click
 * that reports that text to the shared listener.
 */
package com.brilalia.navayeavval.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView.RecyclerViewDataItemAdapter;
import com.brilalia.navayeavval.ListItems.ListTools.DataItem.DataItemBase;
import com.brilalia.navayeavval.R;

import java.util.LinkedList;
import java.util.List;

public class StringListItem extends DataItemBase<String> {
    String text;
    StringItemSelcetListener stringItemSelcetListener;


    public StringListItem(String text, StringItemSelcetListener stringItemSelcetListener) {
        super(R.layout.string_list_row);
        this.text = text;
        this.stringItemSelcetListener = stringItemSelcetListener;
    }

    @Override
    public void initializeView(View view) {
        TextView textView = (TextView) findView(R.id.text);
        textView.setText(text);

        // The click is bound to the whole row view, and a null listener makes clicks do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (stringItemSelcetListener != null) {
                    stringItemSelcetListener.onItemSelect(text);
                }
            }
        });

    }

    /**
     * Keeps the order of objects and gives every row the same listener; a null element would throw
     * on toString.
     */
    public static void fillList(RecyclerView recyclerView, List<? extends Object> objects, StringItemSelcetListener stringItemSelcetListener) {
        List<DataItemBase> dataItemBaseList = new LinkedList<>();
        for (Object o : objects) {
            dataItemBaseList.add(new StringListItem(o.toString(), stringItemSelcetListener));
        }
        RecyclerViewDataItemAdapter.initializeLinearRecyclerView(recyclerView, dataItemBaseList);
    }


    public interface StringItemSelcetListener {
        void onItemSelect(String text);
    }
}
