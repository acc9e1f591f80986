/*
 * Lists Message items with their id, sender, content and formatted date, and hands the tapped
 * Message to Listener. update keeps the caller's list and redraws every row. getMessageList
 * returns that same list, so callers read exactly what is on screen.
 */
package hu.dalnelio.development.secretchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.dalnelio.development.secretchat.R;
import hu.dalnelio.development.secretchat.model.Message;

import java.util.List;

public class AdminMessageAdapter extends RecyclerView.Adapter<AdminMessageAdapter.ChatViewHolder> {

    private Listener mListener;
    private List<Message> mMessageList;

    public interface Listener {

        void onSelected(Message message);
    }

    public AdminMessageAdapter(Listener listener) {

        mListener = listener;
    }

    /**
     * A null list empties the view, since getItemCount treats it as size 0. Because the list is
     * kept by reference, later edits the caller makes appear on the next bind.
     */
    public void update(List<Message> messageList) {

        mMessageList = messageList;
        notifyDataSetChanged();
    }

    public List<Message> getMessageList() {
        return mMessageList;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_chat, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        Message message = mMessageList.get(position);

        holder.messageId.setText(message.getId());
        holder.from.setText(message.getFrom());
        holder.content.setText(message.getContent());
        holder.date.setText(message.getFormattedDate());
    }

    @Override
    public int getItemCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView messageId;
        TextView from;
        TextView content;
        TextView date;

        /**
         * The four text views are found once per holder, so binding a recycled holder only sets
         * text.
         */
        ChatViewHolder(View itemView) {
            super(itemView);
            messageId = itemView.findViewById(R.id.id);
            from = itemView.findViewById(R.id.from);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips clicks while the row has no adapter position, for example during
                    // removal or before layout, so mMessageList is never indexed with NO_POSITION.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onSelected(mMessageList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

}
