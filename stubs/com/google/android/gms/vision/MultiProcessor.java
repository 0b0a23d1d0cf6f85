// Stand-in for Mobile Vision's MultiProcessor: one Tracker per detected item id, made by the
// factory. A new id gets create() then onNewItem; an id seen again gets onUpdate; an absent id gets
// onMissing on each frame it is absent, and on its 3rd consecutive absent frame onDone and the
// tracker is dropped. release() ends every tracker with onDone.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {
  private static final int MAX_GAP_FRAMES = 3;

  private final Factory<T> factory;
  private final Map<Integer, Tracked<T>> trackers = new LinkedHashMap<Integer, Tracked<T>>();

  private MultiProcessor(Factory<T> factory) {
    this.factory = factory;
  }

  @Override
  public void receiveDetections(Detector.Detections<T> detections) {
    SparseArray<T> items = detections.getDetectedItems();
    for (Iterator<Map.Entry<Integer, Tracked<T>>> it = trackers.entrySet().iterator();
         it.hasNext(); ) {
      Map.Entry<Integer, Tracked<T>> entry = it.next();
      if (items.indexOfKey(entry.getKey()) < 0) {
        Tracked<T> tracked = entry.getValue();
        tracked.missedFrames++;
        tracked.tracker.onMissing(detections);
        if (tracked.missedFrames >= MAX_GAP_FRAMES) {
          tracked.tracker.onDone();
          it.remove();
        }
      }
    }
    for (int i = 0; i < items.size(); i++) {
      int id = items.keyAt(i);
      T item = items.valueAt(i);
      Tracked<T> tracked = trackers.get(id);
      if (tracked == null) {
        Tracker<T> tracker = factory.create(item);
        trackers.put(id, new Tracked<T>(tracker));
        tracker.onNewItem(id, item);
      } else {
        tracked.missedFrames = 0;
        tracked.tracker.onUpdate(detections, item);
      }
    }
  }

  @Override
  public void release() {
    for (Tracked<T> tracked : trackers.values()) {
      tracked.tracker.onDone();
    }
    trackers.clear();
  }

  private static final class Tracked<T> {
    final Tracker<T> tracker;
    int missedFrames;

    Tracked(Tracker<T> tracker) {
      this.tracker = tracker;
    }
  }

  public interface Factory<T> {
    Tracker<T> create(T item);
  }

  public static class Builder<T> {
    private final Factory<T> factory;

    public Builder(Factory<T> factory) {
      if (factory == null) {
        throw new IllegalArgumentException("No factory supplied.");
      }
      this.factory = factory;
    }

    public MultiProcessor<T> build() {
      return new MultiProcessor<T>(factory);
    }
  }
}
