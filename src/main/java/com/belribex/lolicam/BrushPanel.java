/*
 * Builds the brush panel's view: a horizontal list of brushes parsed from the JSON assets in b/, a
 * radio group of widths, and undo, redo, clear and close buttons, all forwarded to listener. The
 * listener must be set before onCreateView, because that is when the stroke starts and the first
 * brush is handed over; every callback is skipped while listener is null. Showing the panel again
 * through onHiddenChanged starts a stroke again, while the close button stops it and leaves
 * through the activity's back handling.
 */
package com.belribex.lolicam;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.belribex.macaronpink.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The brush panel: the brushes of the asset folder b/ (one ScrawlFile JSON each, by file name),
 * width steps, undo, redo and clear. Opening it starts the doodle mode, closing it ends it.
 */
public class BrushPanel extends BaseFragment {

    /**
     * Receives every action from the panel, so the drawing surface is driven entirely through
     * these calls.
     */
    public interface BrushListener {
        void onBrushLoaded(ScrawlFile scrawlFile);

        void onClearAll();

        void onRedo();

        void onUndo();

        void onStrokeStart();

        void onStrokeStop();

        void onWidthChanged(int position);
    }

    public BrushListener listener;
    public BrushFileAdapter brushAdapter;
    View root;

    public static BrushPanel newInstance() {
        return new BrushPanel();
    }

    /** The brushes of assets/b, ordered by file name. */
    static List<ScrawlFile> loadBrushes(android.content.Context context) {
        List<ScrawlFile> brushes = new ArrayList<>();
        try {
            // list returns bare entry names, so each one is reopened under the b/ prefix; sorting
            // makes the brush order follow file names, for example 01.json before 02.json.
            String[] names = context.getAssets().list("b");
            Arrays.sort(names);
            for (String name : names) {
                // Other files in b/, such as the brush images, are skipped.
                if (!name.endsWith(".json")) {
                    continue;
                }
                // The delimiter matches only the start of input, which makes the whole file a
                // single token, so next() returns its full text for Gson.
                try (InputStream in = context.getAssets().open("b/" + name);
                     Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
                    brushes.add(new Gson().fromJson(scanner.next(), ScrawlFile.class));
                }
            }
        } catch (IOException e) {
            // One IOException ends the whole loop, so the brushes read before it are still
            // returned and the rest are left out.
            e.printStackTrace();
        }
        return brushes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_brush_panel, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.brush_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        brushAdapter = new BrushFileAdapter(this, getActivity());
        list.setAdapter(brushAdapter);
        List<ScrawlFile> brushes = loadBrushes(getActivity());
        brushAdapter.setData(brushes, true);
        ((RadioGroup) root.findViewById(R.id.brush_widths)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    // The width is the checked button's position among the group's children, not
                    // its id, so reordering the buttons in the layout changes which width each one
                    // selects.
                    listener.onWidthChanged(group.indexOfChild(group.findViewById(checkedId)));
                }
            }
        });
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.brush_undo) {
                    listener.onUndo();
                } else if (id == R.id.brush_redo) {
                    listener.onRedo();
                } else if (id == R.id.brush_clear) {
                    listener.onClearAll();
                } else if (id == R.id.brush_close) {
                    // OK ends the stroke, then closes the panel as the back key does.
                    listener.onStrokeStop();
                    getActivity().onBackPressed();
                }
            }
        };
        // All four buttons share one listener and are told apart by view id.
        for (int id : new int[]{R.id.brush_undo, R.id.brush_redo, R.id.brush_clear, R.id.brush_close}) {
            root.findViewById(id).setOnClickListener(buttons);
        }
        if (listener != null) {
            listener.onStrokeStart();
            // The first brush is the starting one.
            if (!brushes.isEmpty()) {
                // The adapter's selection is set to the same brush that is handed to the listener.
                brushAdapter.selectedPosition = 0;
                listener.onBrushLoaded(brushes.get(0));
            }
        }
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible matters: a re-shown panel starts a new stroke but does not load a
        // brush again.
        if (listener != null && !hidden) {
            listener.onStrokeStart();
        }
    }

    /** Buttons and list take taps (true) or not. */
    public void setInteractive(boolean interactive) {
        // Before onCreateView has built root, the call does nothing.
        if (root != null) {
            setEnabled(root, interactive);
        }
    }

    /**
     * Recursion reaches every nested view, so rows and buttons all change; enabling again also
     * enables children that had been disabled for other reasons.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setEnabled(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }

    public void setShown(boolean shown) {
        if (root != null) {
            // INVISIBLE keeps the panel's space in the layout, unlike GONE.
            root.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
