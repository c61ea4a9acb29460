/*
 * Turns one pointer of an Android MotionEvent into a fixed sequence of longs and doubles appended
 * to a ByteBuffer. packMotionEvent picks a pointer kind from the tool type and maps the position
 * through the given matrix. In one mouse case it records a start point in pointerStartPoints, and
 * the pointer's later events are then written as pan/zoom updates relative to that point until an
 * end change removes it. When trackEvents is set, each packed event gets an id from
 * MotionEventIds, and a copy of the event is stored in eventStore under that id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.util.LongSparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.PriorityQueue;

public final class PointerDataPacketConverter {
    public final boolean trackEvents;
    /**
     * One static instance shared by all converters, created by the first constructor that finds
     * none.
     */
    public final io.sentry.internal.debugmeta.b eventStore;
    public final io.flutter.embedding.engine.renderer.FlutterRenderer renderer;
    /**
     * Start positions keyed by the packed pointer id; an entry switches that pointer to pan/zoom
     * packing.
     */
    public final HashMap pointerStartPoints;
    public static final Matrix scratchMatrix;

    static {
        scratchMatrix = new Matrix();
    }

    public PointerDataPacketConverter(io.flutter.embedding.engine.renderer.FlutterRenderer renderer, boolean trackEvents) {
        super();
        this.pointerStartPoints = new HashMap();
        this.renderer = renderer;
        if (io.sentry.internal.debugmeta.b.g == null) {
            io.sentry.internal.debugmeta.b.g = new io.sentry.internal.debugmeta.b(21);
        }

        this.eventStore = io.sentry.internal.debugmeta.b.g;
        this.trackEvents = trackEvents;
    }

    /**
     * Maps an integer code to a pointer-change value, for example 5 gives 4 and 2 gives 5.
     * Unlisted codes give -1, and packMotionEvent ignores that value.
     */
    public static int mapPointerKind(int kind) {
        switch(kind) {
            case 0: 
            case 5: {
                return 4;
            }
            case 1: 
            case 6: {
                return 6;
            }
            case 2: {
                return 5;
            }
            case 3: {
                return 0;
            }
            case 7: 
            case 8: {
                return 3;
            }
            default: {
                return -1;
            }
        }
    }

    public final void packMotionEvent(MotionEvent event, int pointerIndex, int pointerChange, int platformData, Matrix transformMatrix, ByteBuffer packet, Context context) {
        if(pointerChange == -1) {
            return;
        }

        // Starts at 3, the value kept for an eraser. Finger, stylus and mouse become 0, 2 and 1,
        // and any other tool type becomes 5.
        int pointerKind = 3;
        // Packs the low three bits of the tool type under the pointer id, so the same id from
        // different tools gives different keys. For example, id 2 with tool type 3 (mouse) gives
        // 2<<3|3 = 19.
        int pointerId = event.getPointerId(pointerIndex) << 3 | event.getToolType(pointerIndex) & 7;
        switch(event.getToolType(pointerIndex)) {
            case MotionEvent.TOOL_TYPE_FINGER: {
                pointerKind = 0;
                break;
            }
            case MotionEvent.TOOL_TYPE_STYLUS: {
                pointerKind = 2;
                break;
            }
            case MotionEvent.TOOL_TYPE_MOUSE: {
                pointerKind = 1;
                break;
            }
            case MotionEvent.TOOL_TYPE_ERASER: {
                break;
            }
            default: {
                pointerKind = 5;
            }
        }

        float[] position = new float[]{event.getX(pointerIndex), event.getY(pointerIndex)};
        // mapPoints overwrites the array with the transformed coordinates.
        transformMatrix.mapPoints(position);
        HashMap startPoints = this.pointerStartPoints;
        long buttons;
        if(pointerKind == 1) {
            // Keeps the low five bits of the mouse button state. For a stylus, the state is
            // shifted right by four and four bits are kept.
            buttons = ((long)event.getButtonState()) & 31;
            // A mouse hover with no buttons pressed starts a pan/zoom gesture for this pointer
            if(buttons == 0 && event.getSource() == InputDevice.SOURCE_MOUSE && pointerChange == 4) {
                startPoints.put(Integer.valueOf(pointerId), position);
            }
        }
        else {
            buttons = pointerKind == 2 ? ((long)(event.getButtonState() >> 4)) & 15 : 0;
        }

        // With a stored start point, change 4 becomes 7, change 5 becomes 8, and change 6 or 0
        // becomes 9. Any other change returns before anything is written.
        boolean hasStartPoint = startPoints.containsKey(Integer.valueOf(pointerId));
        int panZoomChange = -1;
        if(hasStartPoint) {
            if(pointerChange == 4) {
                panZoomChange = 7;
            }
            else if(pointerChange == 5) {
                panZoomChange = 8;
            }
            else if(pointerChange == 6 || pointerChange == 0) {
                panZoomChange = 9;
            }

            if(panZoomChange == -1) {
                return;
            }
        }

        // Stays 0 when tracking is off, so the packet's first field is then 0.
        long motionEventId = 0;
        if(this.trackEvents) {
            io.sentry.internal.debugmeta.b tracker = this.eventStore;
            tracker.getClass();
            motionEventId = MotionEventIds.counter.incrementAndGet();
            // The stored copy is keyed by the new id, and the id is also queued in the tracker.
            MotionEvent eventCopy = MotionEvent.obtain(event);
            ((LongSparseArray)tracker.e).put(motionEventId, eventCopy);
            ((PriorityQueue)tracker.f).add(Long.valueOf(motionEventId));
        }

        // 1 for a scroll action and 0 for anything else; it also decides whether scroll amounts
        // are written further on.
        long signalKind = 1;
        if(event.getActionMasked() != MotionEvent.ACTION_SCROLL) {
            signalKind = 0;
        }

        // getEventTime is in milliseconds; multiplying by 1000 gives microseconds.
        long timeStamp = event.getEventTime() * 1000;
        packet.putLong(motionEventId);
        packet.putLong(timeStamp);
        // Pan/zoom events write the translated change code and a fixed kind of 4 instead of the
        // real change and kind.
        if(!hasStartPoint) {
            packet.putLong(((long)pointerChange));
            packet.putLong(((long)pointerKind));
        }
        else {
            packet.putLong(((long)panZoomChange));
            packet.putLong(4);
        }

        packet.putLong(signalKind);
        packet.putLong(((long)pointerId));
        packet.putLong(0);
        // Pan/zoom events carry the start point as their position; the movement since then goes
        // into the pan fields further on.
        if(hasStartPoint) {
            float[] startPoint = (float[])startPoints.get(Integer.valueOf(pointerId));
            packet.putDouble(((double)(startPoint[0])));
            packet.putDouble(((double)(startPoint[1])));
        }
        else {
            packet.putDouble(((double)(position[0])));
            packet.putDouble(((double)(position[1])));
        }

        packet.putDouble(0);
        packet.putDouble(0);
        packet.putLong(buttons);
        packet.putLong(0);
        packet.putLong(0);
        packet.putDouble(((double)event.getPressure(pointerIndex)));
        // Pressure bounds default to 0 and 1 when the event has no device or the device has no
        // pressure axis.
        double pressureMax = 1;
        double pressureMin;
        InputDevice.MotionRange pressureRange = event.getDevice() == null ? null : event.getDevice().getMotionRange(MotionEvent.AXIS_PRESSURE);
        if(pressureRange == null) {
            pressureMin = 0;
        }
        else {
            pressureMin = pressureRange.getMin();
            pressureMax = pressureRange.getMax();
        }

        packet.putDouble(pressureMin);
        packet.putDouble(pressureMax);
        // Only a stylus reports hover distance; every other kind writes 0.
        if(pointerKind == 2) {
            packet.putDouble(((double)event.getAxisValue(MotionEvent.AXIS_DISTANCE, pointerIndex)));
            packet.putDouble(0);
        }
        else {
            packet.putDouble(0);
            packet.putDouble(0);
        }

        packet.putDouble(((double)event.getSize(pointerIndex)));
        packet.putDouble(((double)event.getToolMajor(pointerIndex)));
        packet.putDouble(((double)event.getToolMinor(pointerIndex)));
        packet.putDouble(0);
        packet.putDouble(0);
        packet.putDouble(((double)event.getAxisValue(MotionEvent.AXIS_ORIENTATION, pointerIndex)));
        if(pointerKind == 2) {
            packet.putDouble(((double)event.getAxisValue(MotionEvent.AXIS_TILT, pointerIndex)));
        }
        else {
            packet.putDouble(0);
        }

        packet.putLong(((long)platformData));
        // Scroll axis values are negated and scaled by the system scroll factors, or by 48 without
        // a context. For example, AXIS_VSCROLL of 1.0 with a factor of 48 writes -48.
        if(signalKind == 1) {
            double horizontalFactor;
            double verticalFactor;
            if(context != null) {
                horizontalFactor = ViewConfiguration.get(context).getScaledHorizontalScrollFactor();
                verticalFactor = ViewConfiguration.get(context).getScaledVerticalScrollFactor();
            }
            else {
                verticalFactor = ((double)48);
                horizontalFactor = verticalFactor;
            }

            double scrollX = horizontalFactor * -event.getAxisValue(MotionEvent.AXIS_HSCROLL, pointerIndex);
            double scrollY = verticalFactor * (-event.getAxisValue(MotionEvent.AXIS_VSCROLL, pointerIndex));
            packet.putDouble(scrollX);
            packet.putDouble(scrollY);
        }
        else {
            packet.putDouble(0);
            packet.putDouble(0);
        }

        // Pan offset is the current position minus the start point. For example, a start of (100,
        // 50) and a current position of (130, 40) write 30 and -10.
        if(hasStartPoint) {
            float[] startPoint = (float[])startPoints.get(Integer.valueOf(pointerId));
            packet.putDouble(((double)(position[0] - startPoint[0])));
            packet.putDouble(((double)(position[1] - startPoint[1])));
        }
        else {
            packet.putDouble(0);
            packet.putDouble(0);
        }

        packet.putDouble(0);
        packet.putDouble(0);
        packet.putDouble(1);
        packet.putDouble(0);
        packet.putLong(0);
        // An end change (9) removes the start point, so the pointer's next event is packed as an
        // ordinary pointer again.
        if(hasStartPoint && panZoomChange == 9) {
            startPoints.remove(Integer.valueOf(pointerId));
        }
    }
}
