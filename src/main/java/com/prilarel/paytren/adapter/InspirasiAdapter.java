/*
 * Backs a RecyclerView of inspiration cards built from RouteRecord items, showing name and region
 * as HTML plus the notes and owner. onCreateViewHolder and onBindViewHolder delegate to
 * createHolder and bindHolder, which work on the concrete ViewHolder type. Tapping a card
 * serialises its RouteRecord to JSON with Gson and starts ReadInspirasiActivity with that JSON as
 * an extra, so the reading screen gets a serialised copy rather than the list entry.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.Inspirasi.ReadInspirasiActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.RouteRecord;

import java.util.List;

public class InspirasiAdapter extends RecyclerView.Adapter {
    Context context;
    List<RouteRecord> items;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public InspirasiAdapter(Context context, List<RouteRecord> items) {
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ViewHolder createHolder(ViewGroup viewGroup, final int i) {
        // Inflating against the parent without attaching gives the card the parent's layout
        // params; RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_inspirasi, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);

        return holder;
    }

    public void bindHolder(ViewHolder viewHolder, final int i) {
        // Name and region are parsed as HTML, so any markup in them is rendered rather than shown
        // as text.
        viewHolder.titleView.setText(Html.fromHtml(items.get(i).getName()));
        viewHolder.peekView.setText(Html.fromHtml(items.get(i).getRegion()));
        viewHolder.likesView.setText(items.get(i).getNotes());
        viewHolder.commentsView.setText(items.get(i).getOwner());
        // The listener captures the position at bind time. If items change without a rebind, a
        // click reads whatever now sits at that index, or throws if the list has shrunk below it.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(i);
                RouteRecord routeRecord = items.get(i);
                Gson gson = new Gson();
                context.startActivity(new Intent(context,ReadInspirasiActivity.class).
                        putExtra(BankItem.decode(""), gson.toJson(routeRecord))
                );
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // This cast holds because onCreateViewHolder only creates this class's ViewHolder.
        bindHolder((ViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleView,peekView,likesView,commentsView;
        CardView cardView;


        ViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.cv);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.peekView = (TextView) itemView.findViewById(R.id.tv_peek);
            this.likesView = (TextView) itemView.findViewById(R.id.tv_likes);
            this.commentsView = (TextView) itemView.findViewById(R.id.tv_comments);
            this.cardView=(CardView)itemView.findViewById(R.id.cv);

        }
    }
}
