/*
 * Binds each message's text and createdAt to a row. getItemViewType picks SELF or OTHER and
 * onCreateViewHolder inflates the matching layout, so both layouts must provide the message and
 * timestamp ids.
 */
package com.jalvotra.hotel.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvotra.hotel.R;
import com.jalvotra.hotel.model.Message;

import java.util.ArrayList;

/* Chat thread rows: the member's own messages (sender_type "member") and the hotel's, each with
   its own layout. Messages carry no member id, so the sender type tells them apart. */
public class ChatRoomThreadAdapter extends RecyclerView.Adapter<ChatRoomThreadAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder; only the
     * fact that they differ matters.
     */
    private static final int SELF = 100;
    private static final int OTHER = 200;

    private Context mContext;
    private ArrayList<Message> messageArrayList;

    public ChatRoomThreadAdapter(Context mContext, ArrayList<Message> messageArrayList, String selfId) {
        this.mContext = mContext;
        this.messageArrayList = messageArrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView message, timestamp;

        public ViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.message);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == SELF ? R.layout.chat_item_self : R.layout.chat_item_other;
        View itemView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null sender type is not "member", so such a message shows as the hotel's.
        return "member".equals(messageArrayList.get(position).getSenderType()) ? SELF : OTHER;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message m = messageArrayList.get(position);
        holder.message.setText(m.getMessage());
        holder.timestamp.setText(m.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }
}
