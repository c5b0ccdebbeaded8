/*
 * A RecyclerView adapter that keeps its own copy of two-line rows. setRows replaces every row and
 * redraws the whole list. Each row uses the platform's simple_list_item_2 layout: the title goes
 * into text1 and the detail into text2. A tap runs the row's Runnable when it has one.
 */
package prilatia.net.optixapp.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Two-line rows (title and detail), each with an optional click action. */
public class ListRowAdapter extends RecyclerView.Adapter<ListRowAdapter.Holder> {

    public static class Row {
        final CharSequence title;
        final CharSequence detail;
        final Runnable onClick;

        public Row(CharSequence title, CharSequence detail, Runnable onClick) {
            this.title = title;
            this.detail = detail;
            this.onClick = onClick;
        }
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up both text views on each
     * bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    private final List<Row> rows = new ArrayList<>();

    public void setRows(List<Row> newRows) {
        rows.clear();
        // The rows are copied, so later changes to the caller's list do not reach the adapter.
        // notifyDataSetChanged rebinds everything.
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Row row = rows.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(row.title);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(row.detail);
        // The listener is set even when it is null, so a recycled view does not keep the previous
        // row's action.
        holder.itemView.setOnClickListener(row.onClick == null ? null : v -> row.onClick.run());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
