/*
 * Supplies grid cells for a folder of app items and keeps a map from each item to its index in the
 * current list. The map is rebuilt when the list is replaced or the data set changes, so
 * getPosition and the saved order follow the list as it stands. getView reuses or inflates a cell,
 * hides the cell at the hidden position on phones, and bindView fills in the title, icon, badge
 * and delete mark. moveItem reorders the list and flags the change. saveOrder then stores each
 * real item's index on a background thread and passes the order to the activity or the fragment,
 * chosen by theme type.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.bjlhdx.R;
import com.belnevia.sdk.ui.view.advance.lancher.BubbleTextView;
import com.belnevia.wisedu.activity.MainFragment;
import com.belnevia.wisedu.activity.StyleTabMainActivity;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 应用适配器
 * 
 */
public class AppFolderAdapter extends ItemAdapter<AppItem> {

  /**
   * Item to current list index, read by getPositionOf and saveOrder. Keys follow AppItem equality,
   * so two equal items share one entry holding the later index.
   */
  private HashMap<AppItem, Integer> positionMap = new HashMap<AppItem, Integer>();

  /**
   * Consulted only when getView is given no convertView; weak keys let an entry go once its item
   * is no longer reachable elsewhere.
   */
  private WeakHashMap<AppItem, View> viewCache = new WeakHashMap<AppItem, View>();
  private Context mContext;

  private ImageLoader imageLoader = ImageLoader.getInstance();
  private IconProvider iconProvider;

  private MainFragment mainFragment;

  private StyleTabMainActivity tabActivity;

  @Override
  public boolean isPlaceholder(AppItem data) {
    return isPlaceholderItem(data);
  }

  @Override
  public int getPosition(AppItem item) {
    return getPositionOf(item);
  }

  /**
   * While true, bindView shows the delete mark on real items and hides placeholder cells entirely.
   */
  private boolean editMode = false;

  /**
   * Set by moveItem; saveOrder does nothing while this is false unless a delete is passed.
   */
  private boolean orderChanged = false;

  public AppFolderAdapter(MainFragment fragment, Context app, ArrayList<AppItem> slots, IconProvider iconProvider) {
    super(app, 0, slots);
    mainFragment = fragment;
    // Null when the host activity is some other type; saveOrder reaches it only for theme type 2.
    tabActivity = fragment.getActivity() instanceof StyleTabMainActivity ? (StyleTabMainActivity) fragment.getActivity() : null;
    mContext = app;

    this.iconProvider = iconProvider;
    // Indexes the initial slots so getPosition works before the first notifyDataSetChanged.
    rebuildPositionMap();
  }

  @Override
  public void replaceItems(ArrayList items) {
    super.replaceItems(items);
    // The old indexes describe the previous list, so the map is rebuilt right after replacing it.
    rebuildPositionMap();
  }

  private void rebuildPositionMap() {
    HashMap<AppItem, Integer> positionMap = this.positionMap;
    List<AppItem> items = getItems();

    // Clearing first drops items that left the list; for [A, B, C] the map becomes A→0, B→1, C→2.
    positionMap.clear();
    for (int i = 0; i < items.size(); i++) {
      positionMap.put(items.get(i), Integer.valueOf(i));
    }
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    AppItem info;
    // A position at or past the end of the list returns null and builds no cell.
    if (getItems() != null && position < getItems().size()) {
      info = getItem(position);
    } else {
      Log.i("ddd", "position..." + position);
      return null;
    }
    if (convertView == null) {
      View view = viewCache.get(info);
      if (view == null) {
        convertView =
                LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.folder_cell, null);
      } else {
        convertView = view;
      }
    }

    // On tablets this step is skipped, so the hidden position gets no special visibility.
    if (!DeviceUtils.isTabletDevice()) {
      if ((position == getHiddenPosition())) {
        convertView.setVisibility(View.INVISIBLE);
      } else {
        convertView.setVisibility(View.VISIBLE);
      }
    }

    bindView(convertView, info);

    return convertView;
  }

  public void saveOrder(final boolean delete) {
    Log.i("ddd", "save..." + orderChanged);
    // A delete forces a save even when no move happened.
    if (orderChanged || delete) {
      // Iterates a copy, taken here on the UI thread that rebuilds the live map.
      final HashMap<AppItem, Integer> clonedPositionMap = (HashMap<AppItem, Integer>) positionMap
              .clone();

      // Each item is saved off the UI thread; any exception is logged and the rest of the save is
      // abandoned.
      new Thread(new Runnable() {

        @Override
        public void run() {
          try {
            Iterator<Map.Entry<AppItem, Integer>> iter = clonedPositionMap
                    .entrySet().iterator();

            Map<Long, Short> map = new HashMap<>();
            while (iter.hasNext()) {
              Map.Entry<AppItem, Integer> entry = iter.next();
              AppItem appinfo = entry.getKey();
              // Placeholders (id -1) are neither stored nor included in the order map.
              if (appinfo.id != -1) {

                appinfo.index = entry.getValue();
                AppDataStore.saveItem(mContext, appinfo);
                // Indexes are narrowed to short and keyed by appId; the whole map sits under outer
                // key 0.
                map.put(appinfo.appId, (short) (appinfo.index));
              }
            }

            if (ThemeSettings.getThemeType(mContext) == 2) {
              tabActivity.orderApplications(Collections.singletonMap(
                      (short) 0, map));
            } else {
              mainFragment.saveAppOrder(Collections.singletonMap(
                      (short) 0, map));
            }
          } catch (Exception e) {
            Log.e("ddd", "save order failed", e);
          }
        }
      }).start();

      // Cleared as soon as the thread starts, before the save has finished.
      orderChanged = false;
    }
  }

  public void bindView(final View v, final AppItem info) {
    final BubbleTextView item = (BubbleTextView) v.findViewById(R.id.item);
    ImageView delete = (ImageView) v.findViewById(R.id.delete);
    TextView unread_num = (TextView) v.findViewById(R.id.unread_num);

    // Theme 2 gives white text, theme 1 black; other types leave the colour unchanged.
    if (ThemeSettings.getThemeType(mContext) == 2) {
      item.setTextColor(mContext.getResources().getColor(R.color.white));
    } else if (ThemeSettings.getThemeType(mContext) == 1) {
      item.setTextColor(mContext.getResources().getColor(R.color.black));
    }
    item.setText(info.title);
    // The tag lets callers, and a late icon load, recover the bound item from the view.
    v.setTag(info);

    Log.v("dds", "info.iconBitmap:" + info.iconBitmap + " " + info.title);

    // A cached bitmap is drawn directly. Otherwise the default icon shows until the loaded image
    // is processed, cached on the item and drawn, if the cell still shows the item.
    if (info.iconBitmap != null) {
      item.setCompoundDrawablesWithIntrinsicBounds(null,
              new IconDrawable(info.iconBitmap), null, null);

    } else {

      item.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(iconProvider.getDefaultIcon()), null, null);
      imageLoader.loadImage(info.iconUrl, ImageOptions.displayOptions, new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          if (loadedImage != null) {
            info.iconBitmap = iconProvider.processIcon(info.iconUrl, loadedImage);
            // While the image loads, the cell may be rebound to another item. The tag check stops
            // a late icon from drawing on the wrong cell, though the bitmap is still cached on
            // this item.
            if (v.getTag() == info) {
              item.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(info.iconBitmap), null, null);
            }
          }
        }
      });

    }
    // An available update takes priority over the unread count.
    if (info.newVersion > 0) { // 有新版本显示更新

      unread_num.setBackgroundResource(R.drawable.com_tip_download);
      unread_num.setText("");
      unread_num.setVisibility(View.VISIBLE);
    } else {
      // A zero count hides the badge while keeping its space in the layout.
      if (info.unReadNum == 0) {

        unread_num.setVisibility(View.INVISIBLE);
      } else {
        unread_num.setBackgroundResource(R.drawable.com_tip_bg);
        unread_num.setText(BadgeFormatter.format(info.unReadNum));
        unread_num.setVisibility(View.VISIBLE);
      }
    }

    // Outside edit mode every cell, placeholders included, shows its item with no delete mark.
    if (this.editMode) {
      if (info.id == -1) {
        delete.setVisibility(View.INVISIBLE);
        item.setVisibility(View.INVISIBLE);
      } else {
        delete.setVisibility(View.VISIBLE);
        item.setVisibility(View.VISIBLE);
      }
    } else {
      delete.setVisibility(View.INVISIBLE);
      item.setVisibility(View.VISIBLE);
    }
  }

  public boolean isPlaceholderItem(AppItem info) {
    return info.id == -1;
  }

  public void enterEditMode() {
    // Calls the base method directly, because only the look changes and the map still matches the
    // order.
    editMode = true;
    super.notifyDataSetChanged();

  }

  public void exitEditMode() {
    editMode = false;
    super.notifyDataSetChanged();

  }

  @Override
  public void notifyDataSetChanged() {
    // Rebuilding before the redraw lets getView and getPosition see the new indexes.
    rebuildPositionMap();
    super.notifyDataSetChanged();
  }

  /**
   * Re-orders the items while the DragView is idle
   */
  @Override
  public void moveItem(int originalPos, int newPos) {
    List<AppItem> items = getItems();
    AppItem itemToReorder;

    Log.v("ddd", "reorderItems originalPos:" + originalPos + " newPos:" + newPos);

    // Remove, then insert at newPos: for [A,B,C,D], moving 0 to 2 gives [B,C,D], then [B,C,A,D].
    itemToReorder = items.remove(originalPos);

    items.add(newPos, itemToReorder);

    notifyDataSetChanged();
    // Marks the order dirty so the next saveOrder writes it.
    orderChanged = true;

  }

  /**
   * Returns 0 for a null or unknown item or on any exception, which cannot be told apart from the
   * first position.
   */
  public int getPositionOf(AppItem info) {
    int position = 0;
    try {
      HashMap<AppItem, Integer> positionMap = this.positionMap;
      Integer stored;
      if ((info != null) && (positionMap != null)) {
        stored = positionMap.get(info);
        if (stored != null) {

          position = stored.intValue();

        }

      }
    } catch (Exception ignored) {

    }
    return position;
  }

}
