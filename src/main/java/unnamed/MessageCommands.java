package unnamed;

import com.belnevia.sdk.model.entity.Request;
import com.belnevia.sdk.model.entity.Response;
import com.belnevia.sdk.service.MapSerializableProvider;
import com.belnevia.wisedu.entity.TalkMsgEntity;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The commands of ContentFragment.doCommand on a user's cached messages (newest first): 1 answers them,
 * 3 replaces them with the given list, 4 clears them, 5 drops the one with the given id.
 */
public class MessageCommands {
    @Inject
    private MapSerializableProvider<String, ArrayList<TalkMsgEntity>> messageCache;

    @SuppressWarnings("unchecked")
    public Response execute(String user, Request request) {
        ArrayList<TalkMsgEntity> messages = messageCache.get(user, new ArrayList<TalkMsgEntity>());
        switch (request.getKey()) {
            case 1:
                return new Response(1, messages);
            case 3:
                messageCache.put(user, new ArrayList<TalkMsgEntity>((List<TalkMsgEntity>) request.getData()));
                break;
            case 4:
                messageCache.put(user, new ArrayList<TalkMsgEntity>());
                break;
            case 5:
                for (Iterator<TalkMsgEntity> it = messages.iterator(); it.hasNext(); ) {
                    if (it.next().getMessageId().equals(String.valueOf(request.getData()))) {
                        it.remove();
                    }
                }
                messageCache.put(user, messages);
                break;
            default:
                break;
        }
        return null;
    }
}
