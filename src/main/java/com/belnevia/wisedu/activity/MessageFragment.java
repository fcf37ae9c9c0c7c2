/*
 * Shows a pull-to-refresh list of messages, loaded a page at a time from the message service and
 * filtered against per-user cursors held in the cursor provider. When the activity is created it
 * issues command 1. The success result seeds the list and starts the first pull-down load, and
 * later loads come from pull gestures through onRefresh. A pull-down asks from the saved message
 * cursor, prepends the results and saves the returned cursor; a pull-up asks below the oldest
 * shown id and appends. Deletes, either one message by long-press or all of them from the title
 * bar, go to the service first and change the list and cursors only on success.
 */
package com.belnevia.wisedu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belnevia.bjlhdx.R;
import com.belnevia.scc.api.open.message.OMessageService;
import com.belnevia.sdk.model.entity.Request;
import com.belnevia.sdk.model.entity.Response;
import com.belnevia.sdk.service.MapSerializableProvider;
import com.belnevia.sdk.ui.view.BadgeView;
import com.belnevia.sdk.ui.view.advance.sliding.SlidingMenu;
import com.belnevia.widget.titlebar.TitleBar;
import com.belnevia.widget.views.DynamicEmptyView;
import com.belnevia.wisedu.entity.CursorEntity;
import com.belnevia.wisedu.entity.TalkMsgEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.MessageItem;
import unnamed.MessageQuery;
import unnamed.MessageResult;
import unnamed.PreferenceStore;
import unnamed.BadgeFormatter;
import unnamed.CustomDialog;
import unnamed.MessageAdapter;
import unnamed.BaseHomeFragment;
import unnamed.ThemeSettings;
import unnamed.Logger;
import unnamed.EventBus;
import unnamed.ServiceCallback;
import unnamed.MessageStatus;
import unnamed.ExceptionHandler;

/**
 * 消息
 */
public class MessageFragment extends BaseHomeFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView talkListView;
    ListView mListView;
    /**
     * Backing list shared with messageAdapter, which is built on this same instance, so changes
     * made here followed by notifyDataSetChanged update the screen. Index 0 is treated as the
     * newest entry and the last index as the oldest.
     */
    private List<TalkMsgEntity> messages = new ArrayList<TalkMsgEntity>();
    private MessageAdapter messageAdapter;
    DynamicEmptyView dynamicEmptyView;
    /**
     * Built on first use and reused after a cancel; set back to null after a confirmed delete-all
     * so the next request builds a new one.
     */
    private Dialog deleteAllDialog;
    /**
     * Rebuilt on every long-press and kept here so that its own buttons can dismiss it.
     */
    private Dialog deleteOneDialog;
    private PreferenceStore settings;
    @Inject
    private OMessageService.AsyncIface messageService;
    @Inject
    private MapSerializableProvider<String, CursorEntity> cursorProvider;
    private Activity mActivity;
    private View leftTitleView;
    private BadgeView badgeView;
    /**
     * When true the left title action finishes the activity and shows a back icon; otherwise it
     * toggles the sliding menu and shows a list icon.
     */
    private boolean isBack = false;

    public MessageFragment() {
    }

    /**
     * isBack is written in onSaveInstanceState and read back in onCreate, so a fragment that the
     * system re-creates through the no-argument constructor keeps the flag.
     */
    public MessageFragment(boolean isBack) {
        this.isBack = isBack;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsBack", isBack);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for use as the context of the adapter, the dialog builders and the theme lookups.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read later by onMessageNotify for the stored unread count.
        settings = getConfig();
        if (savedInstanceState != null) {
            isBack = savedInstanceState.getBoolean("mIsBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflateLayout(R.layout.activity_message_fragment);
        PullToRefreshListView talkList = (PullToRefreshListView) layoutView.findViewById(R.id.talkList);
        dynamicEmptyView = (DynamicEmptyView) layoutView.findViewById(R.id.dynamicEmptyView);
        // The fragment handles both pull directions in onRefresh; the empty view replaces the list
        // while messages is empty and also carries the loading indicator.
        talkList.setOnRefreshListener(this);
        talkList.setEmptyView(dynamicEmptyView);
        messageAdapter = new MessageAdapter(mActivity, messages);
        talkList.setAdapter(messageAdapter);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        talkList.getRefreshableView().setLayoutAnimation(new LayoutAnimationController(animation));
        this.talkListView = talkList;
        mListView = talkListView.getRefreshableView();
        // A long-press asks to delete the message at that position, using the id the adapter
        // reports for it.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteOneDialog(messageAdapter.getMessageId(position));
                return false;
            }
        });
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Command 1 is answered in onCommandSuccess, which puts its entities in the list before
        // the first network query runs.
        doCommand(new Request(1));
    }

    /**
     * Queries one page of up to 20 messages. isRefresh chooses a pull-down from the saved cursor
     * or a pull-up below the oldest shown id; isEmptyMsg makes an empty result still notify the
     * adapter, which the first load after command 1 needs.
     */
    private void loadMessages(final boolean isRefresh, final boolean isEmptyMsg) {
        long cursor = -1;
        int direction = 0;
        if (isRefresh) {// 下拉
            // With nothing shown, the saved cursor is ignored and 0 is sent.
            if (messages.size() == 0) {
                cursor = 0;
                direction = 0;
            } else {
                // Otherwise resume from the cursor saved by the last successful pull-down;
                // CursorEntity.buildNew() is the default when nothing is stored for this user.
                CursorEntity cursorEntity = cursorProvider.get(getConfig().getString("smcp_user_name_key", null),
                        CursorEntity.buildNew());
                cursor = cursorEntity.getMessageCurosr();
                Logger.getInstance().d("queryLastestMessage cursor:" + cursor);
                direction = 0;
            }
        } else {// 上拉
            // Pull-up sends the id of the last, oldest entry with direction -1. messages must not
            // be empty here; onRefresh only takes this branch when it has entries.
            cursor = Long.valueOf(messages.get(messages.size() - 1).getMessageId());
            direction = -1;
        }

        Logger.getInstance().d("queryLastestMessage cursor:" + cursor);
        // Hidden again by mHandler after either callback.
        dynamicEmptyView.showLoading();
        messageService.query(MessageQuery.buildPage(cursor, direction, 20), MessageQuery.buildCondition(),
                new com.belnevia.scc.android.sdk.client.Callback<MessageResult>() {

                    @Override
                    public void onComplete(MessageResult result) {
                        List<MessageItem> messageList = result.getItems();
                        Logger.getInstance().d("onComplete messages size:" + messageList.size());
                        // The entity is read again inside the callback so that the delete cursor
                        // used for filtering is the one stored at reply time.
                        CursorEntity cursorEntity = cursorProvider.get(getConfig().getString(
                                "smcp_user_name_key", null), CursorEntity.buildNew());
                        Logger.getInstance().d("onComplete getMessageDeleteCursor:" + cursorEntity.getMessageDeleteCursor());
                        List<TalkMsgEntity> entities = new ArrayList<TalkMsgEntity>();
                        for (MessageItem item : messageList) {
                            // 加载出来的消息，即使小于游标，但如果大于当前本地已经删除的位置，则继续显示。
                            if (item.getId() > cursorEntity.getMessageDeleteCursor()) {// 比较会话ID，
                                // 跟删除游标
                                TalkMsgEntity msg = new TalkMsgEntity();
                                msg.setMessageId(String.valueOf(item.getId()));
                                msg.setBizKey(item.getMessage().getBizKey());
                                msg.setCatalog(item.getMessage().getCatalog());
                                msg.setSubject(item.getMessage().getSubject());
                                msg.setBody(item.getMessage().getBody());
                                msg.setTimeline(item.getMessage().getCreateAt());
                                // Every loaded message is marked as read.
                                msg.setRead(true);
                                entities.add(msg);
                            }
                        }

                        if (entities.size() > 0) {
                            // 下拉刷新的时候才应该去更新游标，
                            if (isRefresh) {
                                Logger.getInstance().d("queryLastestMessage calc cursor:" + result.getCursor());
                                // Only pull-down moves the saved cursor; pull-up pages leave the
                                // resume point alone.
                                cursorEntity.setMessageCurosr(result.getCursor());
                                cursorProvider.put(getConfig().getString("smcp_user_name_key", null),
                                        cursorEntity);

                                // A page of 20 or more replaces the whole list, while a shorter
                                // page is put before the existing entries. Example: 5 shown and 20
                                // returned leaves 20; 5 shown and 3 returned leaves 8.
                                if (entities.size() >= 20L) {
                                    messages.clear();
                                    messages.addAll(0, entities);
                                    messageAdapter.notifyDataSetChanged();
                                } else {
                                    messages.addAll(0, entities);
                                    messageAdapter.notifyDataSetChanged();
                                }
                                doCommand(new Request(3, messages));
                                // onMessageNotify(0) stores a zero message count and hides the
                                // badge, and it runs only while the fragment is visible.
                                if (MessageFragment.this.isVisible()) {// 刷新数据且可见，则更新未读消息
                                    onMessageNotify(0);
                                }
                            } else {
                                // Older messages from a pull-up go at the end, keeping
                                // newest-first order.
                                messages.addAll(entities);
                                messageAdapter.notifyDataSetChanged();
                            }

                        } else {
                            if (isEmptyMsg) {
                                messageAdapter.notifyDataSetChanged();
                            }
                            // An empty pull-up calls setMore(false) on the list.
                            if (!isRefresh) {// 上拉没有更早的消息
                                talkListView.setMore(false);
                            }
                        }

                        // Success and error both end here: after 200 ms mHandler stops the refresh
                        // spinner and hides the loading view.
                        mHandler.sendEmptyMessageDelayed(0, 200);
                    }

                    @Override
                    public void onError(Exception arg0) {
                        // On error the list is left as it was; the adapter is still notified.
                        messageAdapter.notifyDataSetChanged();
                        mHandler.sendEmptyMessageDelayed(0, 200);
                    }

                });
    }

    /**
     * Any message, whatever its what value, ends the pull refresh and hides the loading view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            talkListView.onRefreshComplete();
            dynamicEmptyView.hideLoading();
        }

        ;
    };

    /**
     * Only key 1 is handled: its data, a list of TalkMsgEntity, goes to the front of messages,
     * then a pull-down load runs with isEmptyMsg true so the adapter is refreshed even if the
     * server returns nothing new.
     */
    public void onCommandSuccess(Response response) {
        switch (response.getKey()) {
            case 1:
                messages.addAll(0, (List<TalkMsgEntity>) response.getData());
                Logger.getInstance().d("onCommandSuccess size:" + messages.size());
                loadMessages(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        if (ThemeSettings.getThemeMode(mActivity) == 0) {
            titleBar.setMode(7);
            // leftTitleView is set only in theme mode 0, so onMessageNotify draws a badge only in
            // that theme.
            leftTitleView = titleBar.getLeftView();
        } else {
            if (isBack) {
                titleBar.setMode(7);
            } else {
                titleBar.setMode(5);
            }
        }
        if (isBack) {
            titleBar.setLeftActionImage(R.drawable.com_tit_bt_back);
        } else {
            titleBar.setLeftActionImage(R.drawable.com_tit_bt_list);
        }
        titleBar.setRightActionImage(R.drawable.com_tit_bt_delete);
        titleBar.setTitleName(R.string.main_behind_notice);
        titleBar.setBackgroundResource(ThemeSettings.getTitleBarBackground(mActivity));
        if (getArguments() != null && getArguments().getBoolean("title")) {
            titleBar.setMode(0);
        }
    }

    private SlidingMenu getSlidingMenu() {
        // Casts the host to MainActivity; onBackAction reaches this only when isBack is false.
        return ((MainActivity) getActivity()).getSlidingMenu();
    }

    public void onBackAction() {
        if (isBack) {
            getActivity().finish();
        } else {
            getSlidingMenu().toggle();
        }
    }

    public void onGoAction() {
        showDeleteAllDialog();
    }

    /**
     * Starts a pull-from-start refresh from code, which then arrives in onRefresh like a user
     * pull.
     */
    public void onClick(View v) {
        talkListView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        talkListView.setRefreshing();
    }

    private void showDeleteAllDialog() {
        if (deleteAllDialog == null) {
            CustomDialog.SimpleDialogBuilder dialogBuilder = new CustomDialog.SimpleDialogBuilder(mActivity);
            dialogBuilder.setTitle(getString(R.string.delete_all_talk_msg));
            dialogBuilder.setMessage(getString(R.string.are_sure_delete_all));
            dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_positive),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // With an empty list nothing is sent, since removeMessageLocally reads
                            // messages.get(0) for a delete-all.
                            if (messages.size() != 0) {
                                deleteMessages(null);
                            }
                            deleteAllDialog.dismiss();
                            // Cleared after a confirmed delete so a new dialog is built next time;
                            // Cancel only dismisses and keeps it.
                            deleteAllDialog = null;
                        }
                    });

            dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_negative),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteAllDialog.dismiss();
                        }
                    });

            deleteAllDialog = dialogBuilder.create();
        }

        deleteAllDialog.show();
    }

    private void showDeleteOneDialog(final String messageId) {
        CustomDialog.SimpleDialogBuilder dialogBuilder = new CustomDialog.SimpleDialogBuilder(mActivity);
        dialogBuilder.setTitle(getString(R.string.consummate_exit_title));
        dialogBuilder.setMessage(getString(R.string.are_sure_delete_msg));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteMessages(messageId);
                        deleteOneDialog.dismiss();
                    }
                });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteOneDialog.dismiss();
                    }
                });

        deleteOneDialog = dialogBuilder.create();
        deleteOneDialog.show();
    }

    /**
     * A num of 0 or more is stored in EventBus as the message count. A num of -1 uses the unread
     * count saved under unread_count_message, for the badge only. The badge is created once on
     * leftTitleView and is hidden when the account hides messages or the count is 0 or less.
     * Example: num -1 with a stored 3 shows the formatted 3 and leaves the EventBus count
     * unchanged.
     */
    public void onMessageNotify(long num) {
        Log.v("MessageFragment", "onMessageNotify num = " + num);
        // Does nothing while the fragment is detached from its activity.
        if (getActivity() != null) {
            if (num >= 0) {
                EventBus.getInstance().setMessageCount(num);
            }

            if (leftTitleView != null) {
                if (badgeView == null) {
                    badgeView = new BadgeView(getActivity().getApplicationContext(),
                            leftTitleView);
                }
                // 隐藏
                if (AccountManager.getInstance(getActivity()).isMessageHidden()) {
                    badgeView.hide();
                } else {
                    if (num == -1) {
                        num = settings.getLong("unread_count_message", 0L);
                    }
                    if (num > 0) {
                        badgeView.setBackgroundResource(R.drawable.com_tip_bg);
                        badgeView.setText(BadgeFormatter.format(num));
                        badgeView.setBadgeMargin(0, 1);
                        badgeView.show();
                    } else {
                        badgeView.hide();
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
        Log.v("ddd", "onRefresh..." + mode);
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            loadMessages(true, false);
        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            if (messages.size() != 0) {
                loadMessages(false, false);
            } else {
                refreshView.onRefreshComplete();
            }
        }
    }

    /**
     * An empty or null id sends null in place of an id list, which is the delete-all path;
     * otherwise the parsed id is sent alone. The local list changes only in onComplete. Service
     * errors and parse failures such as a non-numeric id go to ExceptionHandler.
     */
    private void deleteMessages(final String messageId) {
        List<Long> messageIds = new ArrayList<Long>();
        try {
            if (TextUtils.isEmpty(messageId)) {
                messageIds = null;
            } else {
                messageIds.add(Long.parseLong(messageId));
            }

            messageService.updateStatus(messageIds, MessageStatus.DELETED, new ServiceCallback<Void>() {

                @Override
                public void onComplete(Void arg0) {
                    removeMessageLocally(messageId);
                }

                @Override
                public void onError(Exception arg0) {
                    ExceptionHandler.handle(getApplication(), arg0);
                }

            });
        } catch (Exception e) {
            ExceptionHandler.handle(getApplication(), e);
        }

    }

    private void removeMessageLocally(String noticeId) {
        // For a delete-all, the first entry's id becomes the delete cursor, so later loads drop
        // every message at or below it. The list is then cleared and command 4 is issued.
        if (TextUtils.isEmpty(noticeId)) {
            // 更新游标，应该以一定是当前列表里的第1条
            CursorEntity cursorEntity = cursorProvider.get(getConfig().getString(
                    "smcp_user_name_key", null), CursorEntity.buildNew());
            // Relies on a non-empty list; the delete-all dialog calls deleteMessages only when
            // messages has entries.
            cursorEntity.setMessageDeleteCursor(Long.valueOf(messages.get(0).getMessageId()));
            cursorProvider.put(getConfig().getString("smcp_user_name_key", null), cursorEntity);
            messages.clear();
            messageAdapter.notifyDataSetChanged();

            // 清空对话列表时发送消息
            doCommand(new Request(4));
        } else {
            if (messages.size() > 0) {
                int i, count;
                for (i = 0, count = messages.size(); i < count; i++) {
                    if (messages.get(i).getMessageId().equals(noticeId)) {
                        messages.remove(i);
                        // Setting i to count stops the loop after the first match, so the indices
                        // shifted by remove are never visited.
                        i = count;
                    }
                }

                // The id is also passed to the adapter's own removeMessage before the refresh.
                messageAdapter.removeMessage(noticeId);
                messageAdapter.notifyDataSetChanged();

                // Command 5 carries the deleted id as a Long.
                Request request = new Request(5);
                request.setData(Long.valueOf(noticeId));
                doCommand(request);
            }

        }
    }
}
