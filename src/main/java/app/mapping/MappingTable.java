/*
 * Keeps a table of 33-byte slots in a memory-mapped file, each holding a reference-count byte
 * followed by a component class name, so names can be claimed and given back under file locks.
 * addActivities and addServices sort the declared components and group them into Ranges keyed by
 * process. search is then given a Range and claims or re-references a slot inside it, and release
 * drops a reference and wipes the slot when the count reaches zero. buffer and channel must be set
 * before search, release or checkAndReset run. checkAndReset probes the first slotCount bytes with
 * try-locks and calls clear only when every probe succeeds.
 */
package app.mapping;

import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import app.plugin.LogTagFactory;
import app.plugin.support.Logger;

import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MappingTable {
    /**
     * Shared view of the table file; search, release and clear all move its single position.
     */
    public MappedByteBuffer buffer = null;
    /**
     * number of lock bytes probed by checkAndReset
     */
    public int slotCount;
    public FileChannel channel = null;
    /**
     * Every ActivityInfo passed to addActivities so far, kept sorted; Range indices point into
     * this list.
     */
    public List<ActivityInfo> activities = new ArrayList<>();
    public List<ServiceInfo> services = new ArrayList<>();
    /**
     * Maps processName_launchMode to the half-open span of matching entries in activities.
     */
    public Map<String, Range> activityRanges = new HashMap<>();
    /**
     * Maps processName to the half-open span of matching entries in services.
     */
    public Map<String, Range> serviceRanges = new HashMap<>();
    /**
     * Byte offset added to every slot position in search and release; clear and checkAndReset do
     * not use it.
     */
    public int baseOffset = 0;
    /**
     * the first lock byte acquired by checkAndReset, kept held afterwards.
     */
    public FileLock heldLock;
    public final static String TAG = LogTagFactory.createTag("DynamicMappingTable");

    /**
     * Half-open index span: start is the first slot and end is one past the last.
     */
    public final static class Range {
        public int start;
        public int end;
    }

    /**
     * Returns the slot already holding componentClassName, or else the first empty one, after
     * adding one to its count and writing the name. The result counts from range indexing without
     * offset; -1 means no slot, rejected input or a logged failure.
     */
    public final synchronized int search(int offset, Range range, String componentClassName) {
        if (range == null)
            return -1;
        // Caps spans at the 32768-byte table: end plus offset may be at most 992, since 993 * 33 =
        // 32769.
        if ((range.end + offset) * COMPONENT_SIZE > MAX_BYTES)
            return -1;
        // A name must fit the 32 bytes after the count byte, measured in the platform charset.
        if (componentClassName.getBytes().length > COMPONENT_SIZE - 1)
            return -1;
        FileLock lock = null;
        int size = range.end - range.start;
        // Example: baseOffset 0, start 2, end 5, offset 5 gives lockStart 7 * 33 = 231 and
        // lockLength 3 * 33 = 99.
        int lockStart = baseOffset + (range.start + offset) * COMPONENT_SIZE;
        int lockLength = size * COMPONENT_SIZE;
        try {
            // Blocking exclusive lock, so another process using the same region waits;
            // synchronized keeps this object's threads from interleaving moves of the shared
            // buffer position.
            lock = channel.lock(lockStart, lockLength, false);
            if (lock != null) {
                ((Buffer) buffer).position(lockStart);
                byte[] data = new byte[lockLength];
                buffer.get(data, 0, lockLength);
                int find = -1;
                for (int index = 0; index < range.end - range.start; index++) {
                    // A zero count byte marks a free slot.
                    if (data[index * COMPONENT_SIZE] == 0x00) {
                        //empty, remember the first free slot
                        if (find == -1) {
                            find = index + range.start;
                        }
                    } else {
                        // trim drops the zero padding left after names shorter than 32 bytes.
                        String exist = new String(data, index * COMPONENT_SIZE + 1, COMPONENT_SIZE - 1).trim();
                        // A match overrides an earlier free slot, so a name already present is
                        // re-referenced rather than stored twice.
                        if (componentClassName.equals(exist)) {
                            //find it
                            find = index + range.start;
                            break;
                        }
                    }
                }
                if (find != -1) {
                    //refer + 1 and store the name in the slot
                    ((Buffer) buffer).position(baseOffset + (find + offset) * COMPONENT_SIZE);
                    // Read the count, step back one byte and overwrite it; the name is then
                    // written right after the count.
                    byte referCount = buffer.get();
                    ((Buffer) buffer).position(buffer.position() - 1);
                    buffer.put((byte) (referCount + 1));
                    buffer.put(componentClassName.getBytes());
                }
                return find;
            }
        } catch (Exception e) {
            Logger.e(TAG, "search mapping table fail, when lock [" + lockStart + ", " + (lockStart + lockLength) + "]", e);
        } finally {
            if (lock != null) {
                try {
                    // Released in finally so the region is unlocked on every path, including the
                    // return inside try.
                    lock.release();
                } catch (Exception e) {
                    Logger.e(TAG, "release lock fail: ", e);
                }
            }
        }
        return -1;
    }

    /**
     * Undoes search with offset 0: finds the slot holding componentClassName, returns its index,
     * and either lowers the count or, at one or less, zeroes all 33 bytes so the slot reads as
     * free. Returns -1 when the name is absent, the range is too long or locking fails.
     */
    public final synchronized int release(Range range, String componentClassName) {
        if (range == null)
            return -1;
        if ((range.end + 0) * COMPONENT_SIZE > MAX_BYTES) {
            return -1;
        }
        FileLock lock = null;
        int size = range.end - range.start;
        int lockStart = baseOffset + (range.start + 0) * COMPONENT_SIZE;
        int lockLength = size * COMPONENT_SIZE;
        try {
            lock = channel.lock(lockStart, lockLength, false);
            if (lock != null) {
                ((Buffer) buffer).position(lockStart);
                byte[] data = new byte[lockLength];
                buffer.get(data, 0, lockLength);
                int find = -1;
                for (int i = 0; i < range.end - range.start; i++) {
                    // Free slots are skipped; unlike search, no free slot is remembered.
                    if (data[i * COMPONENT_SIZE] == 0x00) {
                        continue;
                    } else {
                        String exist = new String(data, i * COMPONENT_SIZE + 1, COMPONENT_SIZE - 1).trim();
                        if (componentClassName.equals(exist)) {
                            find = i + range.start;
                            break;
                        }
                    }
                }
                if (find != -1) {
                    ((Buffer) buffer).position(baseOffset + (find + 0) * COMPONENT_SIZE);
                    byte referCount = buffer.get();
                    ((Buffer) buffer).position(buffer.position() - 1);
                    // A count of one is the last reference, so the name is wiped too and a later
                    // search treats the slot as free.
                    if (referCount <= 0x01) {
                        //reach bottom
                        byte[] clean = new byte[COMPONENT_SIZE];
                        Arrays.fill(clean, (byte) 0);
                        buffer.put(clean);
                    } else {
                        //deReference count.
                        buffer.put((byte) (referCount - 1));
                    }
                }
                return find;
            }
        } catch (Exception e) {
            Logger.e(TAG, "search mapping table fail, when lock [" + lockStart + ", " + (lockStart + lockLength) + "]", e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                    Logger.e(TAG, "release lock fail: ", e);
                }
            }
        }
        return -1;
    }

    /**
     * Slot width: one count byte plus 32 name bytes.
     */
    private final static int COMPONENT_SIZE = 33;
    private final static int MAX_BYTES = 32768;

    /**
     * Tries a non-blocking one-byte lock on each of bytes 0 to slotCount - 1; if any attempt
     * returns null or throws, the table is left as is. The first lock obtained stays in heldLock
     * while later ones are released at once, so another process running this check finds that byte
     * held and skips its own clear.
     */
    public final void checkAndReset() {
        boolean reset = true;
        for (int index = 0; index < slotCount; index++) {
            FileLock fileLock = null;
            try {
                fileLock = channel.tryLock(index, 1L, false);
            } catch (Exception exception) {

            }
            // null means the byte is locked elsewhere.
            if (fileLock == null) {
                reset = false;
            } else {
                try {
                    if (heldLock == null)
                        heldLock = fileLock;
                    else
                        fileLock.release();
                } catch (Exception exception) {
                    Log.e(TAG, "lock mapping table fail: ", exception);
                }
            }
        }
        Log.e(TAG, "is need reset: " + String.valueOf(reset));
        if (reset) {
            //need clear all
            clear();
        }
    }

    /**
     * Zeroing bytes 0 to 32767 from position 0 marks every slot free; a null buffer makes this a
     * no-op.
     */
    public final void clear() {
        if (buffer == null) {
            return;
        }
        byte[] data = new byte[MAX_BYTES];
        Arrays.fill(data, (byte) 0);
        ((Buffer) buffer).position(0);
        buffer.put(data);
    }

    /**
     * Appends the activities, sorts the whole list by process name, then launch mode, then class
     * name, and rebuilds ranges for every key, replacing earlier Range objects.
     */
    public final void addActivities(List<ActivityInfo> activityInfos) {
        activities.addAll(activityInfos);
        Collections.sort(activities, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ActivityInfo info1 = (ActivityInfo) o1;
                ActivityInfo info2 = (ActivityInfo) o2;
                if (info1.processName.compareTo(info2.processName) > 0) {
                    return 1;
                } else if (info1.processName.compareTo(info2.processName) == 0) {
                    if (info1.launchMode > info2.launchMode) {
                        return 1;
                    } else if (info1.launchMode == info2.launchMode) {
                        if (info1.name.compareTo(info2.name) > 0)
                            return 1;
                        else if (info1.name.compareTo(info2.name) == 0) {
                            return 0;
                        }
                    }
                }
                return -1;
            }
        });

        // Ranges index the whole accumulated list. Example keys p_0, p_0, p_1 give p_0 start 0 end
        // 2 and p_1 start 2.
        String lastKey = null;
        int count = 0;
        for (ActivityInfo activityInfo : activities) {
            // Activities sharing a process but differing in launch mode get separate ranges.
            String currentKey = activityInfo.processName + "_" + activityInfo.launchMode;
            // Sorting keeps equal keys adjacent, so a new key appears only at its first entry.
            if (!currentKey.equals(lastKey)) {
                Range range = new Range();
                range.start = count;
                range.end = count + 1;
                activityRanges.put(currentKey, range);
                lastKey = currentKey;
            } else {
                Range range = activityRanges.get(currentKey);
                if (range != null) {
                    // Stretches the key's range to include this entry.
                    range.end = count + 1;
                }
            }
            count++;
        }
    }

    /**
     * Works like addActivities, but sorts by process name then class name and keys ranges by
     * process name alone.
     */
    public final void addServices(List<ServiceInfo> serviceInfos) {
        services.addAll(serviceInfos);
        Collections.sort(services, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ServiceInfo info1 = (ServiceInfo) o1;
                ServiceInfo info2 = (ServiceInfo) o2;
                if (info1.processName.compareTo(info2.processName) > 0) {
                    return 1;
                } else if (info1.processName.compareTo(info2.processName) == 0) {
                    if (info1.name.compareTo(info2.name) > 0)
                        return 1;
                    else if (info1.name.compareTo(info2.name) == 0) {
                        return 0;
                    }
                }
                return -1;
            }
        });

        String lastKey = null;
        int count = 0;
        for (ServiceInfo info : services) {
            String currentKey = info.processName;
            if (!currentKey.equals(lastKey)) {
                Range range = new Range();
                range.start = count;
                range.end = count + 1;
                serviceRanges.put(currentKey, range);
                lastKey = currentKey;
            } else {
                Range range = serviceRanges.get(currentKey);
                if (range != null) {
                    range.end = count + 1;
                }
            }
            count++;
        }
    }
}
