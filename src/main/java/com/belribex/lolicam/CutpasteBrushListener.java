/*
 * Applies the brush panel's actions to the scrawl view inside the cut-paste activity's editor
 * page. onBrushLoaded turns a ScrawlFile into per-width lists, one entry per scale factor, and
 * copies them with colours and flags into the view after resetting it; onWidthChanged then picks
 * one of those positions. Undo and redo move entries between the view's history and undoneStrokes,
 * both used as stacks whose top is the last element, and clear empties both. Stroke start and stop
 * bracket a doodle session on the editor page.
 */
package com.belribex.lolicam;

import android.graphics.Color;

import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.lolicam.brush.entity.ScrawlFile;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

/**
 * Brush panel callbacks for the editor page's scrawl view. Every one of them dereferences
 * editorView without a null check.
 */
final class CutpasteBrushListener
    implements BrushPanel.BrushListener
{

    /**
     * Set once by the constructor; every callback reaches the editor page through it.
     */
    final CutpasteActivity activity;

    /**
     * Builds the per-size lists from a brush file and loads them into the scrawl view. A null file
     * yields an empty brush.
     */
    @Override
    public final void onBrushLoaded(ScrawlFile scrawlfile)
    {
        ScrawlFragment scrawlfragment = activity.editorView.scrawlFragment;
        List imageNames = new ArrayList<>();
        List lineWidths = new ArrayList<>();
        List strokeWidths = new ArrayList<>();
        List imageWidths = new ArrayList<>();
        List dashedWidths = new ArrayList<>();
        List dashedSpacings = new ArrayList<>();
        List shadowRadii = new ArrayList<>();
        List imageSpacings = new ArrayList<>();
        // Each of these locals is assigned on every branch below, so each reaches the view with a
        // defined value.
        String brushId;
        String brushName;
        int lineColor;
        String bgImageName;
        int shadowColor;
        boolean rotation;
        int strokeColor;
        if (scrawlfile != null)
        {
            // scale must be non-null whenever lines, stroke or image is present, since each loop
            // reads its size.
            List<Float> scale = scrawlfile.getScale();
            brushId = scrawlfile.getBrushId();
            brushName = scrawlfile.getBrushName();
            if (scrawlfile.getLines() != null)
            {
                lineWidths.clear();
                dashedSpacings.clear();
                dashedWidths.clear();
                shadowRadii.clear();
                // All four line values use the same scale factors, so dashes and shadow stay in
                // proportion to the line.
                int width = scrawlfile.getLines().getWidth();
                int dashedSpacing = scrawlfile.getLines().getDashedSpacing();
                int dashedWidth = scrawlfile.getLines().getDashedWidth();
                int shadowRadius = scrawlfile.getLines().getShadowRadius();
                String color = scrawlfile.getLines().getColor();
                String shadowColorText = scrawlfile.getLines().getShadowColor();
                // bgImageName may be null; BrushImageLoader.load then returns null and the line
                // has no background image.
                bgImageName = scrawlfile.getLines().getBgImageName();
                // One entry per scale step: width 10 with scale [0.5, 1, 1.5] gives 5, 10 and 15.
                // The casts truncate.
                for (int index = 0; index < scale.size(); index++)
                {
                    lineWidths.add(Integer.valueOf((int)((float)width * scale.get(index).floatValue())));
                    dashedSpacings.add(Integer.valueOf((int)((float)dashedSpacing * scale.get(index).floatValue())));
                    dashedWidths.add(Integer.valueOf((int)((float)dashedWidth * scale.get(index).floatValue())));
                    shadowRadii.add(Integer.valueOf((int)((float)shadowRadius * scale.get(index).floatValue())));
                }
                // A null or empty colour gives 0, which is transparent. A string Color.parseColor
                // cannot read throws IllegalArgumentException.
                lineColor = color != null && !color.isEmpty() ? Color.parseColor(color) : 0;
                if (shadowColorText != null && !shadowColorText.isEmpty())
                {
                    shadowColor = Color.parseColor(shadowColorText);
                } else
                {
                    shadowColor = 0;
                }
            } else
            {
                shadowColor = 0;
                bgImageName = null;
                lineColor = 0;
            }
            if (scrawlfile.getTroke() != null)
            {
                strokeWidths.clear();
                int width = scrawlfile.getTroke().getWidth();
                String color = scrawlfile.getTroke().getColor();
                for (int index = 0; index < scale.size(); index++)
                {
                    // Example: stroke width 4 with scale [0.5, 1.5] gives 2 and 6.
                    strokeWidths.add(Integer.valueOf((int)((float)width * scale.get(index).floatValue())));
                }

                if (color != null && !color.isEmpty())
                {
                    strokeColor = Color.parseColor(color);
                } else
                {
                    strokeColor = 0;
                }
            } else
            {
                strokeColor = 0;
            }
            if (scrawlfile.getImage() != null)
            {
                // getImage().getName() must be non-null, since its entries are added below without
                // a check.
                imageWidths.clear();
                imageNames.clear();
                int width = scrawlfile.getImage().getWidth();
                int spacing = scrawlfile.getImage().getSpacing();
                for (int index = 0; index < scale.size(); index++)
                {
                    // Example: with scale 0.5, width 5 gives 2 after truncation, while spacing 5
                    // gives 2.5.
                    imageWidths.add(Integer.valueOf((int)((float)width * scale.get(index).floatValue())));
                    // Spacing stays a float, unlike the widths.
                    imageSpacings.add(Float.valueOf((float)spacing * scale.get(index).floatValue()));
                }

                // Image names are not scaled, so this list does not follow the scale size.
                imageNames.addAll(scrawlfile.getImage().getName());
                rotation = scrawlfile.getImage().isRotation();
            } else
            {
                rotation = false;
            }
        } else
        {
            // Without a file every value is empty: no colours, no background, a null key and empty
            // lists, so neither stroke nor lines get enabled.
            shadowColor = 0;
            strokeColor = 0;
            bgImageName = null;
            lineColor = 0;
            rotation = false;
            brushId = null;
            brushName = null;
        }
        // The dreamycam host keys brushes by name and all others by id.
        String brushKey = "com.cameras.dreamycam".equals(scrawlfragment.getContext().getPackageName()) ? brushName : brushId;
        ScrawlView scrawlview = scrawlfragment.scrawlView;
        // Every field is reset first, so nothing from the previous brush survives when the new
        // file lacks lines, stroke or image.
        scrawlview.stepCount = 0;
        scrawlview.imageIndex = 0;
        scrawlview.dashIndex = 0;
        scrawlview.lineColor = 0;
        scrawlview.strokeColor = 0;
        scrawlview.dashOffset = 0;
        scrawlview.shadowColor = 0;
        scrawlview.imageRotation = false;
        scrawlview.hasStroke = false;
        scrawlview.hasLines = false;
        scrawlview.needsRedraw = false;
        scrawlview.drawnDistance = 0.0F;
        scrawlview.lineBgImage = null;
        scrawlview.currentImage = null;
        scrawlview.imageNames.clear();
        // brushKey is null when no file was given or the file lacks the chosen field.
        scrawlview.brushId = brushKey;
        scrawlview.lineColor = lineColor;
        scrawlview.shadowColor = shadowColor;
        // Every selection reloads the background image from assets.
        scrawlview.lineBgImage = BrushImageLoader.load(scrawlview.appContext, bgImageName);
        scrawlview.strokeColor = strokeColor;
        scrawlview.imageRotation = rotation;
        // Each list is cleared and refilled rather than replaced, so the view keeps its own list
        // objects.
        scrawlview.lineWidths.clear();
        scrawlview.lineWidths.addAll(lineWidths);
        scrawlview.strokeWidths.clear();
        scrawlview.strokeWidths.addAll(strokeWidths);
        scrawlview.imageWidths.clear();
        scrawlview.imageWidths.addAll(imageWidths);
        scrawlview.imageNames.clear();
        scrawlview.imageNames.addAll(imageNames);
        scrawlview.shadowRadii.clear();
        scrawlview.shadowRadii.addAll(shadowRadii);
        scrawlview.dashedWidths.clear();
        scrawlview.dashedWidths.addAll(dashedWidths);
        scrawlview.dashedSpacings.clear();
        scrawlview.dashedSpacings.addAll(dashedSpacings);
        scrawlview.imageSpacings.clear();
        // imageSpacings holds Floats, while the other width lists hold Integers.
        scrawlview.imageSpacings.addAll(imageSpacings);
        // Stroke and line drawing turn on only when at least one width was produced. An empty
        // scale list leaves both off.
        if (strokeWidths.size() > 0)
        {
            scrawlview.hasStroke = true;
        }
        if (lineWidths.size() > 0)
        {
            scrawlview.hasLines = true;
        }
    }

    /**
     * Drops the current stroke, empties both lists, paints both canvases with clearPaint and
     * redraws.
     */
    @Override
    public final void onClearAll()
    {
        ScrawlView scrawlview = activity.editorView.scrawlFragment.scrawlView;
        scrawlview.currentStroke = null;
        scrawlview.activeStrokeIndex = -1;
        if (scrawlview.undoneStrokes != null)
        {
            // undoneStrokes is emptied too, so onUndo has nothing to bring back after a clear.
            scrawlview.undoneStrokes.clear();
        }
        if (scrawlview.history != null)
        {
            scrawlview.history.clear();
        }
        if (scrawlview.strokeCanvas != null)
        {
            scrawlview.strokeCanvas.drawPaint(scrawlview.clearPaint);
        }
        if (scrawlview.cacheCanvas != null)
        {
            scrawlview.cacheCanvas.drawPaint(scrawlview.clearPaint);
        }
        scrawlview.invalidate();
    }

    /**
     * When canRedo allows, moves the newest history entry onto undoneStrokes, removes it from
     * history and forces a redraw.
     */
    @Override
    public final void onRedo()
    {
        ScrawlView scrawlview = activity.editorView.scrawlFragment.scrawlView;
        if (scrawlview.canRedo())
        {
            if (scrawlview.history != null && !scrawlview.history.isEmpty())
            {
                // When undoneStrokes is null the entry is removed from history without being kept
                // anywhere.
                if (scrawlview.undoneStrokes != null)
                {
                    List list = scrawlview.undoneStrokes;
                    ScrawlHistory scrawlhistory = scrawlview.history;
                    // history was checked as non-empty just above, so these throws are not reached
                    // from here.
                    if (scrawlhistory.isEmpty())
                    {
                        throw new EmptyStackException();
                    }
                    // Example: history [a, b] and undoneStrokes [c] become [a] and [c, b].
                    list.add(scrawlhistory.entries.get(scrawlhistory.entries.size() - 1));
                }
                ScrawlHistory scrawlhistory = scrawlview.history;
                if (scrawlhistory.isEmpty())
                {
                    throw new EmptyStackException();
                }
                scrawlhistory.entries.remove(scrawlhistory.entries.size() - 1);
            }
            scrawlview.canRedo();
            // needsRedraw is set on every call canRedo accepts, even when history was empty and
            // nothing moved.
            scrawlview.needsRedraw = true;
            scrawlview.invalidate();
        }
    }

    /**
     * Stroke start and stop both turn brush mode off and then call access$1800 with selectedTab.
     */
    @Override
    public final void onStrokeStart()
    {
        activity.editorView.beginStroke();
        activity.editorView.setBrushActive(false);
        activity.showTab(activity.selectedTab);
    }

    @Override
    public final void onStrokeStop()
    {
        activity.editorView.endStroke();
        activity.editorView.setBrushActive(false);
        activity.showTab(activity.selectedTab);
    }

    /**
     * When canUndo allows, moves the newest undoneStrokes entry back onto history. The entry
     * leaves undoneStrokes even when history is null.
     */
    @Override
    public final void onUndo()
    {
        ScrawlView scrawlview = activity.editorView.scrawlFragment.scrawlView;
        if (scrawlview.canUndo())
        {
            // Example: undoneStrokes [c, b] and history [a] become [c] and [a, b].
            if (scrawlview.undoneStrokes != null && scrawlview.undoneStrokes.size() > 0)
            {
                if (scrawlview.history != null)
                {
                    ScrawlHistory scrawlhistory = scrawlview.history;
                    Object obj = scrawlview.undoneStrokes.get(scrawlview.undoneStrokes.size() - 1);
                    scrawlhistory.entries.add(obj);
                }
                scrawlview.undoneStrokes.remove(scrawlview.undoneStrokes.size() - 1);
            }
            scrawlview.canUndo();
            // As in onRedo, the redraw is requested whenever canUndo accepts, moved entry or not.
            scrawlview.needsRedraw = true;
            scrawlview.invalidate();
        }
    }

    @Override
    public final void onWidthChanged(int i)
    {
        // i is the checked button's position in BrushPanel's width group, passed on unchanged.
        activity.editorView.scrawlFragment.scrawlView.setWidthPosition(i);
    }

    CutpasteBrushListener(CutpasteActivity activity)
    {
        this.activity = activity;
    }
}
