/*
 * Shows saved art items in a two-column grid and lets the user pick or delete them. Loading runs
 * on a private HandlerThread: getArtList drops database records whose data file is gone, and the
 * result is posted back to the main thread before it replaces mArtDataList and the adapter is
 * refreshed. Binding builds each thumbnail on first use, scaled to a fifth of the display height,
 * stores it as a PNG and records its path in the database. Taps go to ArtListFragmentListener and
 * move the highlight. A long press asks for confirmation, then removes the item from the list and
 * the database. onCreate must run before any reload, because it creates both handlers.
 */
package com.symezo.app.ledscreen.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.app.ledscreen.Constants;
import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.db.DBHelper;
import com.symezo.app.ledscreen.dialogs.MyAlertDialog;
import com.symezo.app.ledscreen.models.ArtData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ArtListFragment extends Fragment {
    private static final String TAG = ArtListFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private ArtListFragmentListener mListener;
    private List<ArtData> mArtDataList;
    private ArtListAdapter mAdapter;
    /**
     * Background thread for the database query and file checks; started in onCreate and quit in
     * onDestroy.
     */
    private HandlerThread mHandlerThread;
    private Handler mBgHandler;
    /**
     * Created without a looper argument in onCreate, so it is bound to the main thread, where the
     * list swap and adapter updates happen.
     */
    private Handler mUiHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandlerThread = new HandlerThread("ArtList");
        mHandlerThread.start();
        mBgHandler = new Handler(mHandlerThread.getLooper());
        mUiHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_art_list, null);
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mAdapter = new ArtListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Two columns, scrolling vertically.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpacesItemDecoration((int)getResources().getDimension(R.dimen.art_list_item_space)));
        // On first display both this call and onResume post a load; each result replaces the whole
        // list, so the later one only refreshes it.
        reloadData();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any load still queued, and the thread does not outlive the
        // fragment.
        mHandlerThread.quit();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    /**
     * Runs on mHandlerThread. Each record whose data path no longer exists is deleted first, and
     * the table is then queried again so the returned list leaves those records out; with three
     * records and one missing file, one delete runs and two records come back.
     */
    private List<ArtData> getArtList() {
        DBHelper dbHelper = DBHelper.getInstance(this.getActivity());
        List<ArtData> list = dbHelper.queryArt();
        for(ArtData artData : list) {
            File file = new File(artData.getData());
            if(!file.exists()) {
                Log.d(TAG, "art: " + artData.getName() + " 不存在，删除记录");
                dbHelper.deleteArt(artData);
            }
        }
        return dbHelper.queryArt();
    }

    /**
     * Scales uniformly so the height becomes scaledHeight and the aspect ratio holds: a 400x800
     * image with scaledHeight 384 gets scale 0.48 and comes out 192x384. The 1.0f factors force
     * float division, where integer division would give 0 here; the final true asks for filtered
     * scaling.
     */
    public static Bitmap getScaledBitmap(Bitmap original, int scaledHeight) {
        Matrix m = new Matrix();
        float scale = scaledHeight * 1.0f / (original.getHeight() * 1.0f);
        m.postScale(scale, scale);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
    }

    /**
     * Two hops: the query and file checks run on mHandlerThread, then the list is posted back
     * through mUiHandler, so this load keeps its database work off the main thread.
     */
    private void reloadData() {
        mBgHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<ArtData> list = getArtList();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Swapped in on the main thread, so binding and deleting never see a list
                        // that the adapter has not been told of.
                        mArtDataList = list;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public ArtListFragmentListener getListener() {
        return mListener;
    }

    /**
     * Binds mArtDataList into the grid and tracks one highlighted position.
     */
    public class ArtListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        class ArtHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;

            public ArtHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.art);
                textView = itemView.findViewById(R.id.name);
                // The name label is filled on each bind but kept hidden.
                textView.setVisibility(View.GONE);
            }
        }

        /**
         * Position of the highlighted item, starting at the first one; it is a position, not an
         * item, so after a delete or reload the highlight stays on whatever now sits there.
         */
        private int selectedIndex = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArtHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.art_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ArtHolder artHolder = (ArtHolder) holder;
            ArtData artData = mArtDataList.get(position);
            artHolder.textView.setText(artData.getName());
            // Loads the thumbnail, or creates it on first use, synchronously during binding.
            Bitmap bitmap = getThumbnail(artData);
            artHolder.imageView.setImageBitmap(bitmap);
            if(position == selectedIndex) {
                artHolder.itemView.setSelected(true);
            }
            else {
                artHolder.itemView.setSelected(false);
            }
            artHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears every tap, including taps on the item already
                    // highlighted.
                    if(mListener != null) {
                        mListener.onSelectedArt(artData);
                    }
                    // Only a tap on an unhighlighted item moves selectedIndex; the item is found
                    // by reference in the current list, and a full rebind redraws both the old and
                    // the new highlight.
                    if(!v.isSelected()) {
                        for(int i=0; i<mArtDataList.size(); i++) {
                            if(mArtDataList.get(i) == artData) {
                                selectedIndex = i;
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire.
            artHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    MyAlertDialog dialog = MyAlertDialog.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", getString(R.string.are_you_sure_to_delete));
                    bundle.putString("ok_button_title", getString(R.string.ok));
                    bundle.putString("cancel_button_title", getString(R.string.cancel));
                    dialog.setArguments(bundle);
                    dialog.setButtonsListener(new MyAlertDialog.ButtonsListener() {
                        @Override
                        public void onCancelButtonClicked(MyAlertDialog fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onOkButtonClicked(MyAlertDialog fragment) {
                            // Removes the item from both the in-memory list and the database. The
                            // position is looked up now, as earlier removals may have moved it.
                            int index = mArtDataList.indexOf(artData);
                            mArtDataList.remove(artData);
                            DBHelper helper = DBHelper.getInstance(getActivity());
                            helper.deleteArt(artData);
                            mAdapter.notifyItemRemoved(index);
                            fragment.dismiss();
                        }
                    });
                    dialog.show(getActivity());
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first background load posts its list.
            return mArtDataList == null ? 0 : mArtDataList.size();
        }
    }

    public void setListener(ArtListFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Display height sets the thumbnail size: on a 1920-pixel-tall display thumbnails are 384
     * pixels high. A thumbnail is made when no path is stored or its file is gone; otherwise the
     * stored file is decoded.
     */
    public Bitmap getThumbnail(ArtData artData) {

        Point point = new Point();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(point);

        Log.d(TAG, "thumbnail " + artData.getThumbnail());
        boolean createThumbnail = artData.getThumbnail() == null || !new File(artData.getThumbnail()).exists();
        Bitmap bitmap;
        if(createThumbnail) {
            Log.d(TAG, "创建thumbnail");
            Bitmap origin = BitmapFactory.decodeFile(artData.getData());
            bitmap = getScaledBitmap(origin, point.y/5);
            origin.recycle();
            // The file is named after the art's id and name, so two items with the same name keep
            // their own thumbnails.
            String fileName = "thumbnail-" + artData.getId() + "-" + artData.getName();
            File file = new File(Constants.getArtFolder(), fileName);
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                // PNG is lossless, so the 90 quality hint has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.close();
                // The path is stored only after the write succeeds, so a failed write leaves the
                // record unchanged and the next bind tries again; the bitmap is still returned and
                // shown.
                artData.setThumbnail(file.getAbsolutePath());
                DBHelper.getInstance(getActivity()).updateArt(artData);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            bitmap = BitmapFactory.decodeFile(artData.getThumbnail());
        }
        return bitmap;
    }

    /**
     * Receives the tapped item on every tap.
     */
    public interface ArtListFragmentListener {
        void onSelectedArt(ArtData artData);
    }
}
