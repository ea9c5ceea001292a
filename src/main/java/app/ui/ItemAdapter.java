/*
 * RecyclerView adapter that shows either a row of categories (viewType 0) or the parts of one
 * category (any other viewType) as image cells, with thumbnails loaded through ImageLoadRequest
 * into the shared BitmapLruCache. Tapping a category stores it as the activity's selectedLayer and
 * rebuilds the layer adapter. Tapping a part applies it, runs one of the special entries "delete",
 * "color" or "image background", or opens a purchase dialog when the part is not available.
 * Selection and purchase markers are refreshed by partial rebinds with the payloads
 * "update_selected" and "BOUGHT_ITEM", which skip reloading the image. The click handlers cast
 * host to MainActivity, so host must be that activity.
 */
package app.ui;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.imageloader.BitmapLruCache;
import app.imageloader.ImageLoadRequest;
import albetra.core.App;
import albetra.core.MainActivity;
import albetra.rabbit_bunny.avatarsmaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The holder kind comes from the viewType field, not from RecyclerView's view type argument, so
 * one adapter instance creates only one holder class.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * -1 means nothing selected; it never equals a bound position, so no cell is highlighted at
   * first.
   */
  public int selectedPosition = -1;
  /**
   * Adapter position of the pack most recently bought through onItemBought; the cell at this
   * position shows the "new bought" marker instead of the market icon.
   */
  public int boughtPosition = -1;
  /**
   * Part names are expected to start with a number and a dot; the click handler parses that
   * number, so "4.7.png" maps to category index 3.
   */
  public List<String> items;
  public Host host;
  /**
   * Layer 0 makes positions 0 to 2 unselectable, any other layer positions 0 and 1.
   */
  public int layerIndex;
  public final BitmapLruCache imageCache;
  public int viewType;
  /**
   * When true, updateUnlockState treats every item as available.
   */
  public boolean allUnlocked;

  // Only loaded when viewType == 1
  public List<String> unlockedPacks = null;

  /**
   * Both branches copy the incoming list, so later changes to the caller's list do not reach the
   * adapter. Unlocked packs are read from PreferencesStore only for viewType 1; for any other type
   * unlockedPacks stays null, which updateUnlockState treats as "nothing unlocked".
   */
  public ItemAdapter(
      List<String> partNames, Host host, int viewType, boolean value, BitmapLruCache cache, int layerIndex) {
    items = new ArrayList<>();
    this.host = host;
    this.layerIndex = layerIndex;
    imageCache = cache;
    this.viewType = viewType;
    allUnlocked = value;

    if (viewType == 1) {
      items = new ArrayList<>(partNames);
      unlockedPacks = PreferencesStore.instance.getBoughtUnlockedParts();
    } else items = new ArrayList<>(partNames);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    String part = items.get(position);
    // A null payload list always takes the full bind path in the holders.
    if (viewType == 0) ((CategoryHolder) holder).bind(part, position, null, imageCache);
    else ((ItemHolder) holder).bind(part, position, null, imageCache);
  }

  /**
   * A non-empty payload list only refreshes the selection background or the unlock state; an empty
   * list falls through to a full bind.
   */
  @Override
  public void onBindViewHolder(
      @NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
    String part = items.get(position);
    if (viewType == 0) ((CategoryHolder) holder).bind(part, position, payloads, imageCache);
    else ((ItemHolder) holder).bind(part, position, payloads, imageCache);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Uses the field this.viewType; the viewType parameter is not consulted.
    int layoutRes =
        this.viewType == 0 ? R.layout.image_cell_category : R.layout.image_cell_item;
    View view =
        LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    return this.viewType == 0 ? new CategoryHolder(view) : new ItemHolder(view);
  }

  /**
   * The holder is about to be bound to another item, so the pending load loses its view reference
   * and is flagged cancelled before the holder drops it.
   */
  @Override
  public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
    if (holder instanceof CategoryHolder) {
      CategoryHolder categoryHolder = (CategoryHolder) holder;
      ImageLoadRequest imageLoader = categoryHolder.imageLoader;
      if (imageLoader != null) {
        imageLoader.imageViewRef.clear();
        imageLoader.cancelled = true;
        categoryHolder.imageLoader = null;
      }
    }
    if (holder instanceof ItemHolder) {
      ItemHolder itemHolder = (ItemHolder) holder;
      ImageLoadRequest imageLoader = itemHolder.imageLoader;
      if (imageLoader != null) {
        imageLoader.imageViewRef.clear();
        imageLoader.cancelled = true;
        itemHolder.imageLoader = null;
      }
    }
  }

  /**
   * With all set, every cell is rebound. Otherwise the bought list is reloaded and the marker
   * moves to the pack's index: if pack "3.2.png" sits at index 7 and boughtPosition was 4,
   * position 7 and then position 4 are rebound with "BOUGHT_ITEM". If pack is not in items,
   * nothing is rebound.
   */
  public void onItemBought(boolean all, String pack) {
    if (all) {
      allUnlocked = true;
      notifyDataSetChanged();
    } else {
      unlockedPacks = PreferencesStore.instance.getBoughtUnlockedParts();

      for (String e : items) {

        if (e.equals(pack)) {
          // Keeps the previous bought position so its cell can drop the marker after
          // boughtPosition moves.
          int v = boughtPosition;
          if (v == -1) v = -1;
          boughtPosition = items.indexOf(e);
          notifyItemChanged(boughtPosition, "BOUGHT_ITEM");
          notifyItemChanged(v, "BOUGHT_ITEM");
        }
      }
    }
  }

  /**
   * Marker type only; the click handlers cast it to MainActivity.
   */
  public interface Host {}

  public class CategoryHolder extends RecyclerView.ViewHolder {

    public final LinearLayout itemLayout;
    public final ImageView imageView;
    /**
     * Request from the last full bind; onViewRecycled cancels and clears it.
     */
    public ImageLoadRequest imageLoader;

    public CategoryHolder(@NonNull View v) {
      super(v);

      itemLayout = v.findViewById(R.id.item_layout);

      imageView = v.findViewById(R.id.iv_item);
    }

    public void bind(
        String img, final int position, List<Object> payloads, BitmapLruCache imageCache) {
      // Category cells react only to "update_selected"; any other payload leaves the cell
      // unchanged.
      if (payloads != null && payloads.size() > 0) {
        for (Object payload : payloads) {
          if (payload.equals("update_selected")) {
            int selectedPos = getAdapter().selectedPosition;
            if (position == selectedPos)
              imageView.setBackgroundResource(R.drawable.selected_list_bg);
            else imageView.setBackground(null);
          }
        }
      } else {
        // Clears the previous image so a reused cell does not show its old thumbnail while the new
        // one loads.
        imageView.setImageBitmap(null);

        int selectedPos = getAdapter().selectedPosition;
        if (position == selectedPos) imageView.setBackgroundResource(R.drawable.selected_list_bg);
        else imageView.setBackground(null);
        // The flag is true for names starting with "1." or containing ".0.png" (e.g. "1.5.png" or
        // "2.0.png", but not "2.3.png"); thumbnails are requested at a quarter of the screen, so
        // 270 by 480 on a 1080 by 1920 screen.
        imageLoader = new ImageLoadRequest(App.cacheManager, App.resourceHelper);
        imageLoader.load(
            img,
            imageView,
            imageCache,
            img.indexOf("1.") == 0 || img.contains(".0.png"),
            MainActivity.screenWidth / 4,
            MainActivity.screenHeight / 4);

        // The listener captures this bind's position, which is why it is recreated on each full
        // bind.
        itemLayout.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                // The new cell is highlighted directly and the old one is rebound with
                // "update_selected" to remove its highlight.
                int oldSelection = getAdapter().selectedPosition;
                if (oldSelection != position) {
                  getAdapter().selectedPosition = position;
                  imageView.setBackgroundResource(R.drawable.selected_list_bg);
                  notifyItemChanged(oldSelection, "update_selected");
                }

                MainActivity activity = (MainActivity) host;
                // The layer adapter is rebuilt only when the tapped category differs from the
                // current layer, so repeated taps do nothing further.
                if (activity.selectedLayer != position) {
                  activity.selectedLayer = position;
                  activity.setupLayerAdapter();
                }
              }
            });
      }
    }

    final ItemAdapter getAdapter() {
      return ItemAdapter.this;
    }
  }

  public class ItemHolder extends RecyclerView.ViewHolder {

    public final LinearLayout itemLayout;
    public final ImageView imageView;
    public final FrameLayout unlockLayout;
    public final ImageView marketIcon;
    public final TextView newBoughtText;
    /**
     * Set by updateUnlockState: true means the item can be applied and its market icon is hidden;
     * false means a tap opens the purchase dialog.
     */
    public boolean locked = false;
    public ImageLoadRequest imageLoader;

    public ItemHolder(@NonNull View v) {
      super(v);

      itemLayout = v.findViewById(R.id.item_layout);

      imageView = v.findViewById(R.id.iv_item);

      unlockLayout = v.findViewById(R.id.image_unlock_layout);

      marketIcon = v.findViewById(R.id.iv_unlock_market);

      newBoughtText = v.findViewById(R.id.tv_new_bought);
    }

    public void bind(
        String item, final int position, List<Object> payloads, BitmapLruCache imageCache) {

      // Partial rebinds never reload the image; "BOUGHT_ITEM" only recomputes availability and the
      // bought marker.
      if (payloads != null && payloads.size() > 0) {
        for (Object payload : payloads) {
          if (payload.equals("update_selected")) {

            int selectedPos = getAdapter().selectedPosition;
            if (position == selectedPos)
              imageView.setBackgroundResource(R.drawable.selected_list_bg);
            else imageView.setBackground(null);
          } else if (payload.equals("BOUGHT_ITEM")) {

            updateUnlockState(item);
          }
        }
      } else {

        // The market icon is reset on each full bind because the holder may have shown another
        // item before.
        marketIcon.setImageDrawable(
            VectorDrawableCompat.create(
                marketIcon.getResources(), R.drawable.ic_youtube, marketIcon.getContext().getTheme()));

        imageView.setImageBitmap(null);

        int selectedPos = getAdapter().selectedPosition;
        if (position == selectedPos) imageView.setBackgroundResource(R.drawable.selected_list_bg);
        else imageView.setBackground(null);

        // The three special entries get built-in vector icons and no image request.
        switch (item) {
          case "delete":
            imageView.setImageDrawable(
                VectorDrawableCompat.create(
                    imageView.getResources(), R.drawable.ic_delete, imageView.getContext().getTheme()));
            break;
          case "color":
            imageView.setImageDrawable(
                VectorDrawableCompat.create(
                    imageView.getResources(), R.drawable.ic_colors, imageView.getContext().getTheme()));
            break;
          case "image background":
            imageView.setImageDrawable(
                VectorDrawableCompat.create(
                    imageView.getResources(), R.drawable.ic_insert_image, imageView.getContext().getTheme()));
            break;
          default:
            final boolean noBackground = item.indexOf("1.") == 0 || item.contains(".0.png");

            // Part thumbnails are requested at a sixth of the screen, e.g. 180 by 320 on a 1080 by
            // 1920 screen.
            imageLoader = new ImageLoadRequest(App.cacheManager, App.resourceHelper);
            imageLoader.load(
                item,
                imageView,
                imageCache,
                noBackground,
                MainActivity.screenWidth / 6,
                MainActivity.screenHeight / 6);
        }

        // Recomputed on every full bind so a reused holder does not keep another item's
        // availability.
        updateUnlockState(item);

        itemLayout.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                // The selection only moves when the tapped item is available.
                if (locked) {
                  int oldSelection = getAdapter().selectedPosition;
                  // Positions that can never be selected: 0-2 for layer 0, and 0-1 for any other
                  // layer. These match the leading special entries.
                  if (getAdapter().layerIndex == 0) {

                    if (oldSelection != position
                        && position != 0
                        && position != 1
                        && position != 2) {
                      getAdapter().selectedPosition = position;
                      imageView.setBackgroundResource(R.drawable.selected_list_bg);
                      notifyItemChanged(oldSelection, "update_selected");
                    }
                  } else {

                    if (oldSelection != position && position != 0 && position != 1) {
                      getAdapter().selectedPosition = position;
                      imageView.setBackgroundResource(R.drawable.selected_list_bg);
                      notifyItemChanged(oldSelection, "update_selected");
                    }
                  }
                }

                // Regular names give their own prefix minus one; this needs at least four items,
                // with a numbered name at index 3, or the lookup throws.
                int pos;

                // Special entries take the category index from the first regular item
                if (item.equals("color") || item.equals("delete") || item.equals("image background"))
                  pos =
                      Integer.parseInt(items.get(3).substring(0, items.get(3).indexOf("."))) - 1;
                else {
                  pos = Integer.parseInt(item.substring(0, item.indexOf("."))) - 1;
                }

                MainActivity activity = (MainActivity) host;
                switch (item) {
                  case "image background":
                    {
                      // The popup is anchored to the fourth visible child; when that child is not
                      // present the tap opens nothing.
                      View anchor = activity.slaveRecycler.getChildAt(3);
                      if (anchor != null) {
                        PopupMenu popupMenu = new PopupMenu(activity, anchor);
                        popupMenu
                            .getMenuInflater()
                            .inflate(R.menu.background_popup, popupMenu.getMenu());
                        popupMenu
                            .getMenu()
                            .getItem(0)
                            .setIcon(
                                VectorDrawableCompat.create(
                                    activity.getResources(),
                                    R.drawable.ic_insert_drive,
                                    activity.getTheme()));
                        popupMenu
                            .getMenu()
                            .getItem(1)
                            .setIcon(
                                VectorDrawableCompat.create(
                                    activity.getResources(),
                                    R.drawable.ic_photo_camera,
                                    activity.getTheme()));
                        popupMenu.setOnMenuItemClickListener(
                            new BackgroundMenuClickListener(activity));
                        // A MenuPopupHelper with forced icons is used so that the two icons set
                        // above are shown.
                        MenuPopupHelper popupHelper =
                            new MenuPopupHelper(
                                activity, (MenuBuilder) popupMenu.getMenu(), anchor);
                        popupHelper.setForceShowIcon(true);
                        popupHelper.show();
                      }
                      break;
                    }
                  case "delete":
                    // Clears the layer at the category index parsed above.
                    activity.updateLayer(pos, "clear");
                    break;
                  case "color":
                    // Swaps the parts panel for the colour panel.
                    activity.partsLayout.setVisibility(View.GONE);
                    activity.colorLayout.setVisibility(View.VISIBLE);
                    break;
                  default:
                    if (locked) {
                      // Applies the part to the activity's current layer rather than the index
                      // parsed from the name.
                      activity.updateLayer(activity.selectedLayer, item);
                    } else {
                      // The tapped part is stored on the activity before the purchase dialog
                      // opens.
                      activity.pendingPathValue = item;
                      // Any open dialog is dismissed first, so the activity holds at most one
                      // dialog.
                      AppCompatDialog oldDialog = activity.dialog;
                      AlertDialog dialog = null;
                      if (oldDialog != null) {
                        oldDialog.dismiss();
                        activity.dialog = null;
                      }
                      // If the activity is finishing, dialog stays null, activity.dialog ends up
                      // null and nothing is shown.
                      if (!activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        View dialogView =
                            LayoutInflater.from(activity)
                                .inflate(R.layout.dialog_add_item, null, false);
                        builder.setView(dialogView);
                        ImageView closeIcon = dialogView.findViewById(R.id.iv_dialog_close);
                        ImageView buyIcon = dialogView.findViewById(R.id.iv_dialog_buy);
                        ImageView watchIcon = dialogView.findViewById(R.id.iv_dialog_watch);
                        TextView buyText = dialogView.findViewById(R.id.tv_add_buy);
                        TextView videoText = dialogView.findViewById(R.id.tv_add_video);
                        TextView itemsText = dialogView.findViewById(R.id.tv_add_items_text);
                        ImageView backgroundImage = dialogView.findViewById(R.id.iv_add_bg);
                        RelativeLayout dialogLayout = dialogView.findViewById(R.id.dialog_layout);
                        buyText.setTypeface(MainActivity.font);
                        videoText.setTypeface(MainActivity.font);
                        itemsText.setTypeface(MainActivity.font);
                        closeIcon.setImageDrawable(
                            VectorDrawableCompat.create(
                                activity.getResources(),
                                R.drawable.ic_dialog_purchase_close,
                                activity.getTheme()));
                        buyIcon.setImageDrawable(
                            VectorDrawableCompat.create(
                                activity.getResources(),
                                R.drawable.ic_attach_money_dialog,
                                activity.getTheme()));
                        watchIcon.setImageDrawable(
                            VectorDrawableCompat.create(
                                activity.getResources(),
                                R.drawable.ic_play_circle_filled_dialog,
                                activity.getTheme()));
                        // Deferred with post so the background image is loaded after the current
                        // layout pass.
                        dialogLayout.post(
                            new BackgroundImageLoader(activity, backgroundImage, dialogLayout));
                        dialog = builder.create();
                        closeIcon.setOnClickListener(new DismissDialogClick(dialog));
                        if (dialog.getWindow() != null) {
                          // A transparent window background leaves only the inflated layout
                          // visible.
                          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                      }
                      activity.dialog = dialog;
                      if (dialog != null) {
                        // The dialog is shown before its window is sized. A 1080 px wide visible
                        // frame in portrait gives 972 px; a 1920 px frame in landscape gives 1344
                        // px.
                        dialog.show();
                        Window activityWindow = activity.getWindow();
                        Rect rect = new Rect();
                        activityWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
                        Window dialogWindow = activity.dialog.getWindow();
                        double width = rect.width();
                        double factor;
                        if (activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                          factor = 0.9;
                        } else {
                          factor = 0.7;
                        }
                        dialogWindow.setLayout(
                            (int) (width * factor), ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialogWindow.setGravity(Gravity.CENTER);
                        LinearLayout buyButton =
                            (LinearLayout) activity.dialog.findViewById(R.id.btn_dialog_buy);
                        LinearLayout watchButton =
                            (LinearLayout) activity.dialog.findViewById(R.id.btn_dialog_watch);
                        // Button listeners are attached only when both buttons are found in the
                        // shown dialog.
                        if (buyButton != null && watchButton != null) {
                          watchButton.setOnClickListener(new DialogDismissListener(activity));
                          buyButton.setOnClickListener(new DialogDismissAndLaunchListener(activity));
                        }
                      }
                    }
                    break;
                }
              }
            });
      }
    }

    public final void updateUnlockState(String item) {
      // Any of these makes the item available: ads removed, all packs unlocked in preferences,
      // allUnlocked, a list of fewer than 10 items, or a special entry. For example, every item in
      // a 9-item category is available.
      if (PreferencesStore.instance.preferences.getBoolean("PREF_AD_REMOVED", false) || PreferencesStore.instance.preferences.getBoolean("PREF_UNLOCKED_PACKS", false) || allUnlocked || items.size() < 10 || item.equals("image background") || item.equals("color") || item.equals("delete")) {
        locked = true;
      } else {

        // Otherwise the item is available only if its name is in the bought list; a null list
        // (viewType other than 1) leaves it unavailable.
        if (unlockedPacks != null) {
          boolean unlocked = false;
          for (String s : unlockedPacks) {
            if (s.equals(item)) {
              unlocked = true;
              break;
            }
          }
          locked = unlocked;
        } else {
          locked = false;
        }
      }

      // Compares the holder's current adapter position, not the position passed to bind.
      if (getAdapterPosition() == boughtPosition) {
        unlockLayout.setBackgroundColor(
            ContextCompat.getColor(unlockLayout.getContext(), R.color.new_bought_part));

        marketIcon.setVisibility(View.GONE);

        newBoughtText.setVisibility(View.VISIBLE);
      } else {

        // Unavailable cells get the unlock tint and a visible market icon; available cells stay
        // transparent.
        unlockLayout.setBackgroundColor(
            locked
                ? Color.TRANSPARENT
                : ContextCompat.getColor(unlockLayout.getContext(), R.color.unlock_part));

        marketIcon.setVisibility(locked ? View.GONE : View.VISIBLE);

        newBoughtText.setVisibility(View.GONE);
      }
    }

    final ItemAdapter getAdapter() {
      return ItemAdapter.this;
    }
  }
}
