package com.belribex.lolicam;

import com.belribex.lolicam.text.entity.StyleTextBean;

import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * One callback per file of a style. On success it verifies the file (except the image) and waits
 * on the barrier shared by all three.
 */
final class StyleDownloadCallback extends DownloadCallback {
    final StyleTextBean bean;
    final OnlineTextFragment fragment;
    final CyclicBarrier barrier;
    final int index;
    final List items;
    final int position;
    final String styleDir;
    final String textStyleId;

    StyleDownloadCallback(final OnlineTextFragment fragment, final String s, final String s2,
                          final CyclicBarrier barrier, final int index, final String styleDir, final String textStyleId,
                          final List items, final StyleTextBean bean, final int position) {
        super(s, s2);
        this.fragment = fragment;
        this.barrier = barrier;
        this.index = index;
        this.styleDir = styleDir;
        this.textStyleId = textStyleId;
        this.items = items;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public final void onFailure(final Exception ex) {
        // Breaking the barrier makes any thread already waiting in await throw BrokenBarrierException.
        breakBarrier();
        fragment.resetStyleOnUi(this.bean, this.position);
    }

    /**
     * Breaks the barrier for good (until the next reset): an interrupted thread entering await
     * breaks it without counting as an arrival, so files still in flight see isBroken() and stop
     * instead of waiting for a party that never comes.
     */
    final void breakBarrier() {
        Thread.currentThread().interrupt();
        try {
            this.barrier.await();
        } catch (InterruptedException | BrokenBarrierException ignored) {
            // expected: the barrier is now broken and the interrupt flag cleared
        }
    }

    @Override
    public final void onSuccess(final Object o) {
        // Skips the work once another party has broken the barrier.
        if (this.barrier.isBroken()) {
            return;
        }
        // A destroyed fragment cancels the whole set by breaking the barrier.
        if (this.fragment.destroyed) {
            breakBarrier();
            return;
        }
        if (this.fragment.getHostActivity() != null) {
            // Verification and await run on a new thread so this callback's thread is not blocked
            // while the other files finish.
            new Thread() {
                @Override
                public final void run() {
                    super.run();
                    try {
                        // The preview image is not verified; the json and font files are checked against their md5
                        if (index != 0 && !FileVerifier.checkFile(styleDir, StyleFileHelper
                                .getStyleFile(textStyleId, (String) items.get(index)),
                                (String) ((index == 1) ? items.get(3) : items.get(4)))) {
                            StyleDownloadCallback.this.breakBarrier();
                            fragment.resetStyleOnUi(StyleDownloadCallback.this.bean,
                                    StyleDownloadCallback.this.position);
                            return;
                        }
                        // Blocks until all three files arrive. The last arrival runs the barrier
                        // action.
                        StyleDownloadCallback.this.barrier.await();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        fragment.resetStyleOnUi(StyleDownloadCallback.this.bean,
                                StyleDownloadCallback.this.position);
                    } catch (BrokenBarrierException ex2) {
                        ex2.printStackTrace();
                        fragment.resetStyleOnUi(StyleDownloadCallback.this.bean,
                                StyleDownloadCallback.this.position);
                    }
                }
            }.start();
        }
    }
}
