package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belribex.lolicam.entity.BelribexMuban;
import com.belribex.lolicam.entity.BelribexPhoto;
import com.belribex.lolicam.entity.BelribexSticker;
import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.macaronpink.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sticker and template strips' adapters: headers, local and remote items, lock by pro status, taps. */
@RunWith(RobolectricTestRunner.class)
public class StripAdaptersTest {
    private final List<Integer> taps = new ArrayList<>();

    private View show(EditorHost host, BaseMultiTypeAdapter<?> adapter, RecyclerView.LayoutManager layout, int position) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(layout);
        adapter.itemClickListener = taps::add;
        list.setAdapter(adapter);
        ((FrameLayout) host.findViewById(EditorHost.PANEL)).addView(list, 2000, 600);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 600);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int lock(View item) {
        return item.findViewWithTag("ivLockTag").getVisibility();
    }

    @Test
    public void stripsBindLocalAndRemoteItemsLockRemoteOnesForNonProAndReportTaps() {
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        List<BelribexPhoto> stickers = new ArrayList<>(StickerDataLoader.load(host));
        assertEquals(2, stickers.size());
        BelribexSticker remote = new BelribexSticker();
        remote.setPhotoPath("http://127.0.0.1:1/s.png");
        remote.setThumb("http://127.0.0.1:1/s.png");
        stickers.add(0, null);
        stickers.add(remote);
        StickerStripAdapter photos = new StickerStripAdapter(host);
        photos.setData(stickers, true);
        LinearLayoutManager row = new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false);
        View header = show(host, photos, row, 0);
        assertEquals(host.getString(R.string.bn), ((TextView) header.findViewById(R.id.ms)).getText().toString());
        assertEquals(View.GONE, lock(row.findViewByPosition(1)));
        assertEquals(View.VISIBLE, lock(row.findViewByPosition(3)));
        row.findViewByPosition(3).performClick();

        UserPrefs.setPro(host, true);
        List<Object> templates = new ArrayList<>(Arrays.asList(null, "/sdcard/photo.jpg"));
        templates.addAll(LocalTemplateLoader.load(host));
        BelribexMuban online = new BelribexMuban();
        online.setFilePath("http://127.0.0.1:1/t.zip");
        online.setPhotoPath("http://127.0.0.1:1/t.png");
        templates.add(online);
        ImagePickerAdapter picker = new ImagePickerAdapter(host);
        picker.setData(templates, true);
        LinearLayoutManager row2 = new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false);
        show(host, picker, row2, 0);
        assertEquals(5, picker.getItemCount());
        assertEquals(View.GONE, lock(row2.findViewByPosition(2)));
        assertEquals(View.GONE, lock(row2.findViewByPosition(4)));
        row2.findViewByPosition(2).performClick();

        StickerAdapter grid = new StickerAdapter(host);
        grid.setData(Arrays.asList(new Gson().fromJson("[{\"id\":\"a\",\"thumb\":\"http://127.0.0.1:1/a.gif\",\"fileType\":\"GIF\"},"
                + "{\"id\":\"b\",\"thumb\":\"http://127.0.0.1:1/b.png\",\"fileType\":\"png\"}]", StickerInfo.Sticker[].class)), true);
        GridLayoutManager columns = new GridLayoutManager(host, 4);
        View gif = show(host, grid, columns, 0);
        assertEquals(View.VISIBLE, gif.findViewWithTag("ivGifMarkTag").getVisibility());
        assertEquals(View.INVISIBLE, columns.findViewByPosition(1).findViewWithTag("ivGifMarkTag").getVisibility());
        columns.findViewByPosition(1).performClick();

        assertEquals(Arrays.asList(3, 2, 1), taps);
    }
}
