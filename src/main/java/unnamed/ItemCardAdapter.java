/*
 * Binds ModItem entries to item_card views for a RecyclerView. onCreateViewHolder inflates the
 * layout, and onBindViewHolder fills in text, the category label, badges, theme colors and the
 * image. It also wires touch and click listeners, and the click listener carries the item and this
 * adapter. Callers fill the mutable items list, and each item's id gives it a stable identity.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.solnolia.skinff.R;

import java.util.ArrayList;
import java.util.Locale;

public final class ItemCardAdapter extends RecyclerView.Adapter {
    public final MainScreenHolder listener;
    public final ArrayList items = new ArrayList();

    public ItemCardAdapter(MainScreenHolder listener) {
        this.listener = listener;
        // Stable ids rely on getItemId returning the same value for the same item across updates;
        // here it is the hash of the item's id string.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        ModItem item = (ModItem) this.items.get(position);
        String str = item.id;
        if (str == null) {
            str = "";
        }
        // A null id is treated as the empty string, whose hashCode is 0.
        return str.hashCode();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        ModItem item = (ModItem) this.items.get(position);
        TextView titleView = itemViewHolder.title;
        View highlightView = itemViewHolder.highlight;
        View featuredView = itemViewHolder.featured;
        TextView categoryView = itemViewHolder.category;
        ImageView imageView = itemViewHolder.image;
        MaterialCardView materialCardView = itemViewHolder.card;

        String title = item.title;
        if (title == null) {
            title = "";
        }
        titleView.setText(title);

        String subtitle = item.subtitle;
        itemViewHolder.subtitle.setText(subtitle != null ? subtitle : "");

        String category = item.category;
        // Used for a null category or any value not matched below; matching lowercases with
        // Locale.ROOT, so "Weapon" and "WEAPON" take the same case.
        String categoryLabel = "Khác";
        if (category != null) {
            switch (category.toLowerCase(Locale.ROOT)) {
                case "action":
                    categoryLabel = "Hành động";
                    break;
                case "character":
                    categoryLabel = "Nhân vật";
                    break;
                case "weapon":
                    categoryLabel = "Súng";
                    break;
                case "toy":
                    categoryLabel = "Đồ chơi";
                    break;
                case "effect":
                    categoryLabel = "Hiệu ứng";
                    break;
                case "glue":
                    categoryLabel = "Bom keo";
                    break;
                case "maps":
                    categoryLabel = "Bản đồ";
                    break;
                case "modle":
                    categoryLabel = "Mod lẻ";
                    break;
            }
        }
        categoryView.setText(categoryLabel);

        // Items added within the last three days show the "new" badge
        long addedAt = item.addedAt;
        // 3 days × 86,400,000 ms = 259,200,000. An item added exactly 72 hours ago still counts as
        // new, and one millisecond later it does not; an addedAt of 0 or less never shows the
        // badge.
        boolean isNew = addedAt > 0 && System.currentTimeMillis() - addedAt <= 259200000;
        // Both branches are set because holders are reused across items.
        itemViewHolder.newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);

        featuredView.setVisibility(item.featured ? View.VISIBLE : View.GONE);
        highlightView.setVisibility(item.highlighted ? View.VISIBLE : View.GONE);

        // The card stroke, category pill and both marker backgrounds are rebuilt from these theme
        // colors on every bind.
        ThemeColors colors = ThemeColors.from(imageView.getContext());
        int strokeColor = colors.strokeColor;
        int textColor = colors.textColor;
        materialCardView.setStrokeColor(strokeColor);
        float density = imageView.getResources().getDisplayMetrics().density;
        // A 2dp stroke converted to pixels, e.g. density 2.75 gives Math.round(5.5) = 6 px.
        materialCardView.setStrokeWidth(Math.round(density * 2.0f));
        // A transparent ripple and foreground, plus the unchecked and non-checkable state, turn
        // off MaterialCardView's built-in press and check visuals.
        materialCardView.setRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        materialCardView.setCardForegroundColor(ColorStateList.valueOf(Color.TRANSPARENT));
        materialCardView.setChecked(false);
        materialCardView.setCheckable(false);
        categoryView.setBackground(ThemeColors.pillBackground(-871692264, strokeColor));
        categoryView.setTextColor(textColor);
        featuredView.setBackground(ThemeColors.boxBackground(strokeColor, strokeColor));
        highlightView.setBackground(ThemeColors.boxBackground(textColor, colors.backgroundColor));

        Glide.with(imageView.getContext()).load(item.imageUrl).centerCrop().into(imageView);

        // Cancelling any running animation and resetting scale to 1 clears state that a reused
        // card may carry from its previous binding.
        materialCardView.animate().cancel();
        materialCardView.setScaleX(1.0f);
        materialCardView.setScaleY(1.0f);
        // New listeners are attached on each bind so the click handler holds this position's item,
        // not one from an earlier binding.
        materialCardView.setOnTouchListener(new CardTouchListener());
        materialCardView.setOnClickListener(new CardClickListener(this, 0, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout params in item_card take effect.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }
}
