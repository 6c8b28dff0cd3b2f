/*
 * Finds the card's child views once, when the holder is created, so binding a recycled row reuses
 * these references instead of searching the layout again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.solnolia.skinff.R;

/**
 * Views of one item_card.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final MaterialCardView card;
    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;
    public final TextView category;
    public final View newBadge;
    public final View featured;
    public final View highlight;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for any id the inflated layout lacks, and the field then stays
        // null.
        card = itemView.findViewById(R.id.card);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        category = itemView.findViewById(R.id.category);
        newBadge = itemView.findViewById(R.id.newBadge);
        featured = itemView.findViewById(R.id.featured);
        highlight = itemView.findViewById(R.id.highlight);
    }
}
