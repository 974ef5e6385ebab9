/*
 * Shows a list of color swatches in a RecyclerView and reports a tapped swatch to the listener set
 * through setListenner. The list is held as given and not copied, so each element must be an
 * Integer color and its size sets the item count.
 */
package melvonor.imagepdfcreator.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melvonor.imagepdfcreator.R;
import melvonor.imagepdfcreator.fragment.CreatorFragment;

public class ColorsAdapter
    extends RecyclerView.Adapter<ColorsAdapter.MyViewHolder> {
  private List colors;
  private CreatorFragment.OnColorChangeListenner listenner;

  public void setListenner(CreatorFragment.OnColorChangeListenner listenner) {
    this.listenner = listenner;
  }

  public ColorsAdapter(List colors) {
    this.colors = colors;
  }

  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
    return new MyViewHolder(itemView);
  }

  public void onBindViewHolder(MyViewHolder holder, int position) {
    int color = (int) colors.get(position);
    // mutate() gives this view its own copy of the background, so tinting one swatch does not
    // recolor others that share the drawable's state; the item_color background must be a
    // GradientDrawable or the cast fails.
    GradientDrawable bgShape = (GradientDrawable) holder.imageView.getBackground().mutate();
    bgShape.setColor(color);
    holder.imageView.setBackground(bgShape);
    // The listener is read when the tap happens, so it may be set after binding; with none set,
    // taps do nothing.
    holder.imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (listenner != null) {
          listenner.onColorSelected(color);
        }
      }
    });
  }

  public int getItemCount() {
    return colors.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public MyViewHolder(View view) {
      super(view);
      imageView = view.findViewById(R.id.color);
    }
  }
}
