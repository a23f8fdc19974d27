/*
 * Dialog listing every brush from BrushFactory, each row showing a sample stroke drawn with that
 * brush. The adapter renders the sample in getImageUsingBrush and highlights the row whose class
 * matches mCurrentBrushClass. A tap passes the brush to the listener and closes the dialog. The
 * current class and the listener are plain fields that the caller sets before showing.
 */
package com.symezo.app.ledscreen.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.models.brush.Brush;
import com.symezo.app.ledscreen.models.brush.BrushFactory;
import com.symezo.app.ledscreen.views.ArtBoard;

import java.util.List;

public class BrushSelectDialog extends BaseDialog {

    private static final String TAG = BrushSelectDialog.class.getSimpleName();

    public static BrushSelectDialog newInstance(){
        Bundle args = new Bundle();

        BrushSelectDialog dialog = new BrushSelectDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private RecyclerView mRecyclerView;
    /**
     * Built once when the dialog object is created; the same Brush objects are drawn as samples
     * and handed to the listener.
     */
    private List<Brush> mBrushList = BrushFactory.getBrushList();
    private BrushListAdapter mBrushListAdapter;
    private BrushSelectDialogListener mListener;
    /**
     * Used only to pick which row is highlighted.
     */
    private Class<Brush> mCurrentBrushClass;

    public Class<Brush> getCurrentBrushClass() {
        return mCurrentBrushClass;
    }

    /**
     * Draws a horizontal stroke across a 400x100 bitmap at mid-height, from x 20 to x 380, leaving
     * a 20 px margin on each side. It changes the passed brush itself, setting size 10 and the
     * primary color, so a brush handed on from this list carries those settings.
     */
    public Bitmap getImageUsingBrush(Brush brush){
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        brush.setBrushSize(10);
        brush.setColor(getResources().getColor(R.color.colorPrimary));
        brush.updateBrush();
        brush.strokeFrom(c, 20, 50);
        brush.strokeTo(c, 380, 50);
        // For brushes that draw the whole path, the bitmap is wiped between strokeTo and
        // strokeEnd, so the sample shows only what strokeEnd draws.
        if(brush.isDrawWholePath()){
            ArtBoard.clearCanvas(c, new Rect(0,0,bitmap.getWidth(), bitmap.getHeight()));
        }
        brush.strokeEnd(c, 380, 50);

        return bitmap;
    }

    public BrushSelectDialogListener getListener() {
        return mListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brush_select_dialog, null, false);

        mRecyclerView = view.findViewById(R.id.brush_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBrushListAdapter = new BrushListAdapter();
        mRecyclerView.setAdapter(mBrushListAdapter);

        return view;
    }

    /**
     * Read only when rows bind, so set it before the list is shown; a later change shows up only
     * on rows bound afterwards.
     */
    public void setCurrentBrushClass(Class<Brush> currentBrushClass) {
        this.mCurrentBrushClass = currentBrushClass;
    }

    public void setListener(BrushSelectDialogListener listener) {
        this.mListener = listener;
    }

    public interface BrushSelectDialogListener{
        public void onSelectBrush(Brush brush);
    }

    class BrushListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.brush_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder realHolder = (ViewHolder)holder;

            final Brush brush = mBrushList.get(position);
            // The sample bitmap is rebuilt on every bind, not cached.
            realHolder.brushImageView.setImageBitmap(BrushSelectDialog.this.getImageUsingBrush(brush));

            realHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing and the dialog stays open.
                    if(mListener!=null) {
                        mListener.onSelectBrush(mBrushList.get(position));
                        BrushSelectDialog.this.dismiss();
                    }
                }
            });

            // Holders are recycled, so the selected state is cleared first; otherwise a reused row
            // could keep another brush's highlight.
            realHolder.itemView.setSelected(false);
            if(mCurrentBrushClass != null) {
                // Exact class match: a subclass of the current brush class is not highlighted.
                if (brush.getClass().equals(mCurrentBrushClass)) {
                    Log.d(TAG, "selectd!!!!");
                    realHolder.itemView.setSelected(true);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mBrushList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView brushImageView;

            public ViewHolder(View itemView) {
                super(itemView);

                brushImageView = itemView.findViewById(R.id.brush_img);
            }
        }
    }

}
