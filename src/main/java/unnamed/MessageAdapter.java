package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.wisedu.entity.TalkMsgEntity;

import java.util.Iterator;
import java.util.List;

/** The rows of the message list: subject, time and body of each message of the (shared) list. */
public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private final List<TalkMsgEntity> messages;

    public MessageAdapter(Context context, List<TalkMsgEntity> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public TalkMsgEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getMessageId(int position) {
        return getItem(position).getMessageId();
    }

    public void removeMessage(String messageId) {
        for (Iterator<TalkMsgEntity> it = messages.iterator(); it.hasNext(); ) {
            if (it.next().getMessageId().equals(messageId)) {
                it.remove();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        TalkMsgEntity message = getItem(position);
        ((TextView) view.findViewById(R.id.message_subject)).setText(message.getSubject());
        ((TextView) view.findViewById(R.id.message_body)).setText(message.getBody());
        ((TextView) view.findViewById(R.id.message_time)).setText(
                DateFormat.format("yyyy-MM-dd HH:mm", message.getTimeline()));
        return view;
    }
}
