package app.playback.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.cytevia.music.service.MusicPlaybackService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import compat.ServiceStarter;
import layout.Measurer;
import app.model.Folder;
import app.model.Music;
import app.playback.BackgroundExecutor;
import app.playback.MediaPlayerController;
import app.playback.MusicServiceConnection;
import playback.PlaybackBinder;
import app.playback.PlaybackListener;
import app.playback.PlaylistHandler;
import app.playback.PlaylistReadyListener;
import app.compat.TaskRunnable;
import app.ui2.AppUtils;
import widgets.Anchor;
import widgets.Barrier;
import widgets.Guide;
import widgets.Widget;
import widgets.WidgetRoot;

/**
 * Plays two roles: a client of MusicPlaybackService when built from a Context, and a layout
 * dependency graph when built from a WidgetRoot. Each role's methods cast the shared fields to the
 * types that its own constructor stored.
 */
public final class PlaybackClient {

    public static boolean sReady = false;
    public static boolean sPaused = false;

    // These fields serve both the playback client and the layout dependency graph,
    // so their contents depend on which constructor was used.
    public final Object context;
    public final Object connection;
    public boolean bound;
    public Object binding;
    public Object items;
    public Object layout;
    public boolean active;
    public Object handler;

    /**
     * Playback role. binding stays null until the service connection sets it, so every playback
     * call below is a no-op or returns a default until then.
     */
    public PlaybackClient(Context context) {
        this.handler = new Handler(new PlaylistHandler(this));
        this.connection = new MusicServiceConnection(this);
        this.context = context;
    }

    /**
     * Layout role. items holds the runs, binding holds the chains, connection holds the reusable
     * Measure, and context and layout both point to the root.
     */
    public PlaybackClient(WidgetRoot root) {
        this.bound = true;
        this.active = true;
        this.items = new ArrayList<>();
        new ArrayList<>();
        this.handler = null;
        this.connection = new Measure();
        this.binding = new ArrayList<>();
        this.context = root;
        this.layout = root;
    }

    /**
     * A listener already registered is not added a second time, so repeated calls never cause
     * duplicate callbacks.
     */
    public final void addListener(PlaybackListener listener) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null && listener != null) {
            MusicPlaybackService service = binder.service;
            if (!service.listeners.contains(listener)) {
                service.listeners.add(listener);
            }
        }
    }

    /**
     * Later pass over widgets that measureWidgets left unresolved, run once their side sections
     * have resolved. A widget that is fixed on one axis and has behaviour 2 on the other is
     * measured with that axis open.
     */
    public void applyConstraints() {
        ArrayList widgets = (ArrayList) ((WidgetRoot) this.context).widgets;
        int vsize = widgets.size();
        int i = 0;

        while (i < vsize) {
            Widget widget = (Widget) widgets.get(i);
            if (!widget.resolved) {
                int[] dims = widget.dimensions;

                int dw = dims[0];
                int dh = dims[1];
                int hm = widget.horizontalMatch;
                int vm = widget.verticalMatch;
                boolean dws = dw == 2 || (dw == 3 && hm == 1);
                boolean dhs = dh == 2 || (dh == 3 && vm == 1);
                Side hSide = widget.horizontalSide;
                boolean hResolved = hSide.section.resolved;
                Side vSide = widget.verticalSide;
                boolean vResolved = vSide.section.resolved;
                if (hResolved && vResolved) {
                    this.applyMeasure(1, hSide.section.value, 1, vSide.section.value, widget);
                    widget.resolved = true;
                } else if (hResolved && dhs) {
                    this.applyMeasure(1, hSide.section.value, 2, vSide.section.value, widget);
                    // Behaviour 3 on the open axis only records fixedValue and leaves the widget
                    // unresolved. Any other behaviour resolves the section and the widget.
                    if (dims[1] == 3) widget.verticalSide.section.fixedValue = widget.getHeight();
                    else { widget.verticalSide.section.resolve(widget.getHeight()); widget.resolved = true; }
                } else if (vResolved && dws) {
                    this.applyMeasure(2, hSide.section.value, 1, vSide.section.value, widget);
                    if (dims[0] == 3) widget.horizontalSide.section.fixedValue = widget.getWidth();
                    else { widget.horizontalSide.section.resolve(widget.getWidth()); widget.resolved = true; }
                }
                // The baseline is resolved only after the widget's height is final.
                if (widget.resolved) {
                    BaselineNode baselineNode = widget.verticalSide.guide;
                    if (baselineNode != null) baselineNode.resolve(widget.layoutParams);
                }
            }
            ++i;
        }
    }

    /**
     * Argument order is horizontal type, width, vertical type, height. connection must hold a
     * Measure and handler must hold a Measurer. The Measure object is reused on every call, so its
     * results must be copied out before the next call.
     */
    public final void applyMeasure(int wt, int hv, int ht, int hs, Widget widget) {
        Measure measure = (Measure) this.connection;
        measure.horizontalType = wt;
        measure.verticalType = ht;
        measure.width = hv;
        measure.height = hs;
        Measurer measurer = (Measurer) this.handler;
        measurer.measure(widget, measure);
        widget.setMeasuredWidth(measure.measuredWidth);
        widget.setMeasuredHeight(measure.measuredHeight);
        widget.needsReLayout = measure.needsReLayout;
        widget.setBaseline(measure.baseline);
    }

    // Measures the widgets whose size follows directly from their own dimension behaviours.
    public void measureWidgets(WidgetRoot root) {
        for (Widget widget : (ArrayList<Widget>) root.widgets) {
            int[] dims = widget.dimensions;
            int horizontal = dims[0];
            int vertical = dims[1];
            // Widgets with visibility 8 are marked resolved without being measured.
            if (widget.visibility == 8) {
                widget.resolved = true;
                continue;
            }
            float horizontalPercent = widget.horizontalPercent;
            // A percent below 1 on a behaviour-3 axis switches that axis to match type 2.
            if (horizontalPercent < 1.0F && horizontal == 3) {
                widget.horizontalMatch = 2;
            }
            float verticalPercent = widget.verticalPercent;
            if (verticalPercent < 1.0F && vertical == 3) {
                widget.verticalMatch = 2;
            }
            // With a ratio set, the behaviour-3 axis gets match type 3 when the other axis is 1 or
            // 2. When both axes are 3, only an axis still at match type 0 is set to 3.
            if (widget.dimensionRatio > 0.0F) {
                if (horizontal == 3 && (vertical == 2 || vertical == 1)) {
                    widget.horizontalMatch = 3;
                } else if (vertical == 3 && (horizontal == 2 || horizontal == 1)) {
                    widget.verticalMatch = 3;
                } else if (horizontal == 3 && vertical == 3) {
                    if (widget.horizontalMatch == 0) {
                        widget.horizontalMatch = 3;
                    }
                    if (widget.verticalMatch == 0) {
                        widget.verticalMatch = 3;
                    }
                }
            }
            Anchor right = widget.rightAnchor;
            Anchor left = widget.leftAnchor;
            // Match type 1 needs anchor targets on both ends. If either target is missing, the
            // axis is measured as behaviour 2.
            if (horizontal == 3 && widget.horizontalMatch == 1 && (left.target == null || right.target == null)) {
                horizontal = 2;
            }
            Anchor bottom = widget.bottomAnchor;
            Anchor top = widget.topAnchor;
            if (vertical == 3 && widget.verticalMatch == 1 && (top.target == null || bottom.target == null)) {
                vertical = 2;
            }
            Side hSide = widget.horizontalSide;
            hSide.dimensionBehaviour = horizontal;
            int hMatch = widget.horizontalMatch;
            hSide.matchType = hMatch;
            Side vSide = widget.verticalSide;
            vSide.dimensionBehaviour = vertical;
            int vMatch = widget.verticalMatch;
            vSide.matchType = vMatch;
            // Enters this branch when either axis has a behaviour other than 1, 2 or 4. Widgets
            // where both axes are 1, 2 or 4 fall through to the direct measure at the end of the
            // loop.
            if (horizontal != 4 && horizontal != 1 && horizontal != 2 || vertical != 4 && vertical != 1 && vertical != 2) {
                int[] rootDims = root.dimensions;
                Anchor[] anchors = widget.anchors;
                if (horizontal == 3 && (vertical == 2 || vertical == 1)) {
                    if (hMatch == 3) {
                        // With behaviour 2 vertically, the widget is measured once so that
                        // getHeight holds its content height before the ratio is applied.
                        if (vertical == 2) {
                            applyMeasure(2, 0, 2, 0, widget);
                        }
                        int height = widget.getHeight();
                        // Width is height times ratio, rounded. For example, height 200 and ratio
                        // 1.5 give 200 * 1.5 + 0.5 = 300.5, so the width is 300.
                        applyMeasure(1, (int) (height * widget.dimensionRatio + 0.5F), 1, height, widget);
                        widget.horizontalSide.section.resolve(widget.getWidth());
                        widget.verticalSide.section.resolve(widget.getHeight());
                        widget.resolved = true;
                        continue;
                    }
                    if (hMatch == 1) {
                        applyMeasure(2, 0, vertical, 0, widget);
                        widget.horizontalSide.section.fixedValue = widget.getWidth();
                        continue;
                    }
                    if (hMatch == 2) {
                        int rootHorizontal = rootDims[0];
                        // Percent sizing resolves here only when the root width is fixed (1 or 4).
                        // For example, 0.5 of 1080 plus 0.5 gives 540. Otherwise the widget is
                        // left for applyConstraints.
                        if (rootHorizontal == 1 || rootHorizontal == 4) {
                            applyMeasure(1, (int) (horizontalPercent * root.getWidth() + 0.5F), vertical, widget.getHeight(), widget);
                            widget.horizontalSide.section.resolve(widget.getWidth());
                            widget.verticalSide.section.resolve(widget.getHeight());
                            widget.resolved = true;
                            continue;
                        }
                    } else if (anchors[0].target == null || anchors[1].target == null) {
                        applyMeasure(2, 0, vertical, 0, widget);
                        widget.horizontalSide.section.resolve(widget.getWidth());
                        widget.verticalSide.section.resolve(widget.getHeight());
                        widget.resolved = true;
                        continue;
                    }
                }
                if (vertical == 3 && (horizontal == 2 || horizontal == 1)) {
                    if (vMatch == 3) {
                        if (horizontal == 2) {
                            applyMeasure(2, 0, 2, 0, widget);
                        }
                        int width = widget.getWidth();
                        float ratio = widget.dimensionRatio;
                        // A ratio side of -1 inverts the ratio. For example, ratio 2 becomes 0.5,
                        // so width 300 gives height 150.
                        if (widget.dimensionRatioSide == -1) {
                            ratio = 1.0F / ratio;
                        }
                        applyMeasure(1, width, 1, (int) (width * ratio + 0.5F), widget);
                        widget.horizontalSide.section.resolve(widget.getWidth());
                        widget.verticalSide.section.resolve(widget.getHeight());
                        widget.resolved = true;
                        continue;
                    }
                    if (vMatch == 1) {
                        applyMeasure(horizontal, 0, 2, 0, widget);
                        widget.verticalSide.section.fixedValue = widget.getHeight();
                        continue;
                    }
                    if (vMatch == 2) {
                        int rootVertical = rootDims[1];
                        if (rootVertical == 1 || rootVertical == 4) {
                            applyMeasure(horizontal, widget.getWidth(), 1, (int) (verticalPercent * root.getHeight() + 0.5F), widget);
                            widget.horizontalSide.section.resolve(widget.getWidth());
                            widget.verticalSide.section.resolve(widget.getHeight());
                            widget.resolved = true;
                            continue;
                        }
                    } else if (anchors[2].target == null || anchors[3].target == null) {
                        applyMeasure(2, 0, vertical, 0, widget);
                        widget.horizontalSide.section.resolve(widget.getWidth());
                        widget.verticalSide.section.resolve(widget.getHeight());
                        widget.resolved = true;
                        continue;
                    }
                }
                if (horizontal == 3 && vertical == 3) {
                    // When both axes are behaviour 3 and neither match type is 1, the widget
                    // resolves here only if both axes use percent sizing and both root dimensions
                    // are 1. Otherwise it waits for applyConstraints.
                    if (hMatch != 1 && vMatch != 1) {
                        if (vMatch == 2 && hMatch == 2 && rootDims[0] == 1 && rootDims[1] == 1) {
                            applyMeasure(1, (int) (horizontalPercent * root.getWidth() + 0.5F), 1, (int) (verticalPercent * root.getHeight() + 0.5F), widget);
                            widget.horizontalSide.section.resolve(widget.getWidth());
                            widget.verticalSide.section.resolve(widget.getHeight());
                            widget.resolved = true;
                        }
                        continue;
                    }
                    // With match type 1 on either axis, only fixedValue is recorded and the widget
                    // stays unresolved.
                    applyMeasure(2, 0, 2, 0, widget);
                    widget.horizontalSide.section.fixedValue = widget.getWidth();
                    widget.verticalSide.section.fixedValue = widget.getHeight();
                }
                continue;
            }
            int width = widget.getWidth();
            // Behaviour 4 fills the root minus this widget's margins and is then measured as
            // fixed. For example, root width 1080 with margins 16 and 24 gives 1040.
            if (horizontal == 4) {
                width = root.getWidth() - left.margin - right.margin;
                horizontal = 1;
            }
            int height = widget.getHeight();
            if (vertical == 4) {
                height = root.getHeight() - top.margin - bottom.margin;
                vertical = 1;
            }
            applyMeasure(horizontal, width, vertical, height, widget);
            widget.horizontalSide.section.resolve(widget.getWidth());
            widget.verticalSide.section.resolve(widget.getHeight());
            widget.resolved = true;
        }
    }

    /**
     * Depth-first walk that puts every side reachable through children or dependents into one
     * chain. The null chain check stops revisits and cycles, and the root's own sides never join a
     * chain. Baseline links are followed only for t == 1.
     */
    public final void collectChain(ResultCallable rc, int t, int side, ArrayList outList, Chain existingChain) {
        Side anchor = rc.side;
        if (anchor.chain == null) {
            WidgetRoot root = (WidgetRoot) this.context;
            if (anchor == root.horizontalSide || anchor == root.verticalSide) return;
            Chain chain = existingChain;
            if (chain == null) {
                chain = new Chain(anchor);
                outList.add(chain);
            }
            anchor.chain = chain;
            chain.members.add(anchor);
            ResultCallable start = anchor.startSection;
            for (final FontProvider next : (ArrayList<FontProvider>) start.children) {
                if (next instanceof ResultCallable) collectChain((ResultCallable) next, t, 0, outList, chain);
            }
            ResultCallable end = anchor.endSection;
            for (final FontProvider next2 : (ArrayList<FontProvider>) end.children) {
                if (next2 instanceof ResultCallable) collectChain((ResultCallable) next2, t, 1, outList, chain);
            }
            if (t == 1 && anchor instanceof SongFileUtils) {
                ResultCallable baseLine = ((SongFileUtils) anchor).baseline;
                for (FontProvider next3 : (ArrayList<FontProvider>) baseLine.children) {
                    if (next3 instanceof ResultCallable) collectChain((ResultCallable) next3, t, 2, outList, chain);
                }
            }
            for (final ResultCallable dependent : (ArrayList<ResultCallable>) start.dependents) {
                collectChain(dependent, t, 0, outList, chain);
            }
            for (final ResultCallable dependent2 : (ArrayList<ResultCallable>) end.dependents) {
                collectChain(dependent2, t, 1, outList, chain);
            }
            if (t == 1 && anchor instanceof SongFileUtils) {
                final ResultCallable baseline2 = ((SongFileUtils) anchor).baseline;
                for (final ResultCallable dependent3 : (ArrayList<ResultCallable>) baseline2.dependents) {
                    collectChain(dependent3, t, 2, outList, chain);
                }
            }
        }
    }

    /**
     * Starts chain collection from everything attached to a root side. Sides that are already
     * chained are skipped inside collectChain, so each side ends up in at most one chain. With t
     * == 1, side must be a SongFileUtils.
     */
    public final void collectRoots(Side side, int t, ArrayList outList) {
        for (final FontProvider next : (ArrayList<FontProvider>) side.startSection.children) {
            if (next instanceof ResultCallable) {
                this.collectChain((ResultCallable) next, t, 0, outList, null);
            }
            else if (next instanceof Side) {
                collectChain(((Side) next).startSection, t, 0, outList, null);
            }
        }
        final ResultCallable section = side.endSection;
        for (final FontProvider next2 : (ArrayList<FontProvider>) section.children) {
            if (next2 instanceof ResultCallable) {
                this.collectChain((ResultCallable) next2, t, 1, outList, null);
            }
            else if (next2 instanceof Side) {
                collectChain(((Side) next2).endSection, t, 1, outList, null);
            }
        }
        if (t == 1) {
            ResultCallable gl = ((SongFileUtils) side).baseline;
            for (final FontProvider next3 : (ArrayList<FontProvider>) gl.children) {
                if (next3 instanceof ResultCallable) {
                    this.collectChain((ResultCallable) next3, t, 2, outList, null);
                }
            }
        }
    }

    // Largest extent that the chains of the given orientation need inside the root.
    public int computeMaxOffset(WidgetRoot root, int t) {
        // Reads the chain list that rebuildWidgets filled, so that method must run first.
        ArrayList chains = (ArrayList) this.binding;
        int vsize = chains.size();
        long maxOffset = 0L;

        for (int index = 0; index < vsize; index++) {
            Side first = ((Chain) chains.get(index)).first;
            long offset;
            boolean skip;
            // Only chains whose first side matches orientation t contribute. Any other chain
            // counts as 0.
            if (first instanceof WidgetSide) {
                skip = ((WidgetSide) first).orientation != t;
            } else if (t == 0) {
                skip = !(first instanceof DeleteCallback);
            } else {
                skip = !(first instanceof SongFileUtils);
            }
            if (skip) {
                offset = 0L;
            } else {
                ResultCallable sa = (t == 0 ? root.horizontalSide : root.verticalSide).startSection;
                ResultCallable ea = (t == 0 ? root.horizontalSide : root.verticalSide).endSection;
                boolean contains = first.startSection.dependents.contains(sa);
                ResultCallable endSection = first.endSection;
                boolean contains2 = endSection.dependents.contains(ea);
                long n4 = first.getExtent();
                ResultCallable startSection = first.startSection;
                // When both ends depend on the root, the space before and after the side is spread
                // by bias. For example, before 100, after 300, bias 0.25 and extent 50 give sum
                // 1333, then 333 + 50 + 1000 = 1383.
                if (contains && contains2) {
                    long fromStart = Chain.startOf(startSection, 0L);
                    long fromEnd = Chain.endOf(endSection, 0L);
                    long before = fromStart - n4;
                    int endOffset = endSection.offset;
                    // The end offset is absorbed only while the result stays at or above zero. The
                    // same rule applies to the start offset below.
                    if (before >= -endOffset) {
                        before += (long) endOffset;
                    }
                    long startOffset = startSection.offset;
                    long after = -fromEnd - n4 - startOffset;
                    if (after >= startOffset) {
                        after -= startOffset;
                    }
                    Widget owner = first.owner;
                    float bias;
                    if (t == 0) {
                        bias = owner.biasHorizontal;
                    } else if (t == 1) {
                        bias = owner.biasVertical;
                    } else {
                        bias = -1.0f;
                    }
                    // A bias of zero or below, including the -1 used for other orientations, gives
                    // a sum of 0.
                    float sum = bias > 0.0f ? (long) (before / (1.0f - bias) + after / bias) : 0L;
                    long width = (long) (sum * bias + 0.5f) + n4 + (long) ((1.0f - bias) * sum + 0.5f);
                    offset = startSection.offset + width - endSection.offset;
                } else if (contains) {
                    offset = Math.max(Chain.startOf(startSection, startSection.offset), startSection.offset + n4);
                } else if (contains2) {
                    offset = Math.max(-Chain.endOf(endSection, endSection.offset), -endSection.offset + n4);
                } else {
                    long startOffset = startSection.offset;
                    offset = first.getExtent() + startOffset - endSection.offset;
                }
            }

            maxOffset = Math.max(maxOffset, offset);
        }

        // The long result is narrowed to int.
        return (int) maxOffset;
    }

    /**
     * The listener is stored even when already bound. The bound flag ensures the service is
     * started and bound only once until disconnect.
     */
    public final void connect(PlaylistReadyListener playlist) {
        items = playlist;
        if (!bound) {
            bound = true;
            Context context = (Context) this.context;
            Intent serviceIntent = new Intent(context, MusicPlaybackService.class);

            // From API 26, a background app cannot start a plain service, so the foreground start
            // path is used.
            if (Build.VERSION.SDK_INT >= 26) {
                ServiceStarter.startForeground(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            context.bindService(serviceIntent,
                    (MusicServiceConnection) this.connection,
                    Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * Defaults when unbound: 0 for numbers, -1 for index and playlist id, null for objects, false
     * for isPlaying.
     */
    public final int getDuration() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.getDuration() : 0; }
    public final int getPosition() { return binding != null ? ((PlaybackBinder) binding).getPosition() : 0; }
    public final Music getCurrentSong() { return binding != null ? ((PlaybackBinder) binding).getCurrentSong() : null; }
    public final int getCurrentIndex() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.getCurrentIndex() : -1; }
    public final int getPlayMode() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.getPlayMode() : 0; }
    public final Folder getPlaylistInfo() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.playlistInfo : null; }
    public final int getPlaybackState() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.playbackState : 0; }
    public final int getPlaylistId() { return binding != null ? ((PlaybackBinder) binding).service.playbackEngine.playlistId : -1; }
    public final int getProgress() { return binding != null ? ((PlaybackBinder) binding).getProgress() : 0; }
    public final boolean isPlaying() { return binding != null && ((PlaybackBinder) binding).isPlaying(); }

    public final void addNext(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            MusicPlaybackService service = binder.service;
            MediaPlayerController engine = service.playbackEngine;
            Music copy = MediaPlayerController.copySong(song);
            if (engine.playlist == null) {
                engine.playlist = new ArrayList<>();
            }
            // Inserts right after the current index. An index of -1 inserts at the head.
            int current = engine.getCurrentIndex();
            engine.playlist.add(current + 1, copy);
            // playlistId is derived from the list's hashCode, so it changes as entries are added.
            // addSong does the same but does not queue the background task.
            engine.playlistId = engine.playlist.hashCode();
            BackgroundExecutor.instance.executor.execute(new TaskRunnable(25, service));
        }
    }

    public final void addSong(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            MediaPlayerController engine = binder.service.playbackEngine;
            Music copy = MediaPlayerController.copySong(song);
            if (engine.playlist == null) {
                engine.playlist = new ArrayList<>();
            }
            engine.playlist.add(copy);
            engine.playlistId = engine.playlist.hashCode();
        }
    }

    /**
     * items and active are cleared even when not bound. unbindService is called only while bound,
     * which avoids unbinding twice.
     */
    public void disconnect() {
        this.items = null;
        this.active = false;
        if (this.bound) {
            this.bound = false;
            MusicServiceConnection serviceConnection = (MusicServiceConnection) this.connection;
            ((Context) this.context).unbindService(serviceConnection);
        }
    }

    public final void playAt(int position) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            MediaPlayerController engine = binder.service.playbackEngine;
            // Ignored when no current song is set.
            if (engine.currentSong != null) {
                engine.controller.playAt(position);
            }
        }
    }

    public final void playSong(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null && song != null) {
            binder.service.playbackEngine.playSong(song);
        }
    }

    /**
     * Order matters: collect runs, reset all of them, resolve the non-root runs, then rebuild the
     * chains. The root's two sides always come first in the list.
     */
    public final void rebuildWidgets() {
        ArrayList runs = (ArrayList) this.items;
        runs.clear();
        WidgetRoot root = (WidgetRoot) this.layout;
        root.horizontalSide.reset();
        root.verticalSide.reset();
        runs.add(root.horizontalSide);
        runs.add(root.verticalSide);
        // Linked widgets contribute their link once through this set instead of their own sides.
        // Link runs are added after all other runs, in set order.
        HashSet chainRuns = null;
        Iterator widgetIterator = root.widgets.iterator();

        while (widgetIterator.hasNext()) {
            Widget widget = (Widget) widgetIterator.next();
            if ((widget instanceof Guide)) {
                runs.add(new PitchUtil((Guide) widget));
            } else {
                if (widget.isHorizontallyLinked()) {
                    if (widget.horizontalLink == null) {
                        WidgetSide horizontalLink = new WidgetSide(widget, 0);
                        widget.horizontalLink = horizontalLink;
                    }

                    if (chainRuns == null) {
                        chainRuns = new HashSet<>();
                    }

                    chainRuns.add(widget.horizontalLink);
                } else {
                    runs.add(widget.horizontalSide);
                }

                if (widget.isVerticallyLinked()) {
                    if (widget.verticalLink == null) {
                        WidgetSide verticalLink = new WidgetSide(widget, 1);
                        widget.verticalLink = verticalLink;
                    }

                    if (chainRuns == null) {
                        chainRuns = new HashSet<>();
                    }

                    chainRuns.add(widget.verticalLink);
                } else {
                    runs.add(widget.verticalSide);
                }

                if ((widget instanceof Barrier)) {
                    // A Barrier adds an extra run on top of its two sides.
                    runs.add(new CoverLoadTask(widget));
                }
            }
        }

        if (chainRuns != null) {
            runs.addAll(chainRuns);
        }

        Iterator runIterator = runs.iterator();

        while (runIterator.hasNext()) {
            Side run = (Side) runIterator.next();
            run.reset();
        }

        runIterator = runs.iterator();

        while (runIterator.hasNext()) {
            Side run = (Side) runIterator.next();
            if (run.owner != root) {
                run.resolve();
            }
        }

        ArrayList chains = (ArrayList) this.binding;
        chains.clear();

        WidgetRoot container = (WidgetRoot) this.context;
        this.collectRoots(container.horizontalSide, 0, chains);
        this.collectRoots(container.verticalSide, 1, chains);
        // bound is set true by the layout constructor and cleared here once runs and chains are
        // rebuilt.
        this.bound = false;
    }

    public final void removeListener(PlaybackListener listener) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            binder.service.listeners.remove(listener);
        }
    }

    public final void seekTo(int position) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            MusicPlaybackService service = binder.service;
            MediaPlayerController engine = service.playbackEngine;
            // A seek goes to the player only when one exists and its state is non-zero. In state 4
            // the pending progress callbacks are removed first.
            if (engine.mediaPlayer != null && engine.playerState != 0) {
                if (engine.playerState == 4) {
                    engine.progressHandler.removeCallbacks(engine.progressRunnable);
                }
                engine.mediaPlayer.seekTo(position);
            } else {
                // Without a ready player, the position is kept for later and reported to listeners
                // right away.
                engine.pendingPosition = position;
                engine.notifier.onProgress(engine.pendingPosition, engine.getPlayMode());
            }
            // Persists the position the binder reports, not the argument.
            AppUtils.putInt(binder.getPosition(), service, "music_play_position");
        }
    }

    public final void setCurrentSong(Music song) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null && song != null) {
            MusicPlaybackService service = binder.service;
            MediaPlayerController engine = service.playbackEngine;
            engine.currentSong = song;
        }
    }

    public final void setPlaylist(ArrayList songs, int playlistId) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null && songs != null) {
            MusicPlaybackService service = binder.service;
            MediaPlayerController engine = service.playbackEngine;
            engine.playlistId = playlistId;
            // Playback is stopped before the list is swapped, so the player never runs against the
            // new list with the old state.
            engine.stop(false);
            engine.playlist = songs;
            BackgroundExecutor.instance.executor.execute(new TaskRunnable(25, service));
        }
    }

    public final void replaceSong(Music oldSong, Music newSong) {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder == null) {
            return;
        }
        MediaPlayerController engine = binder.service.playbackEngine;

        if (engine.playlist != null
                && oldSong != null && newSong != null) {

            // The entry is located by equality with newSong, not oldSong. When it is not found,
            // nothing changes.
            int idx = engine.playlist.indexOf(newSong);
            if (idx != -1) {
                engine.playlist.set(idx, newSong);

                // The current song is matched by musicId. Lyrics and song info reload only when
                // the matching flag differs between oldSong and newSong.
                if (engine.currentSong != null
                        && newSong.musicId.equals(engine.currentSong.musicId)) {

                    engine.currentSong = newSong;
                    engine.notifier.onSongChanged(newSong, true);

                    if (oldSong.showLyric != newSong.showLyric)
                        engine.loadLyrics();

                    if (oldSong.showPortrait != newSong.showPortrait)
                        engine.loadSongInfo();
                }
            }
        }
    }

    public void stopPlayback() {
        PlaybackBinder binder = (PlaybackBinder) binding;
        if (binder != null) {
            binder.fadeOutAndStop();
        }
    }
}
