/*
 * Detects a text's charset by feeding each byte to one state machine per CodecTable, UTF-8 first
 * and then GB2312, and dropping machines that reach the reject state. decode stops and writes a
 * name into the callback's FileCharsetDetector payload when a machine reaches the accept state, or
 * when at most one machine is left after a byte. levels and activeIds are parallel by slot. They
 * and activeCount persist between decode calls, so successive chunks continue the same machines.
 */
package codec;

import org.mozilla.intl.chardet.FileCharsetDetector;
import app.ui.CallbackDispatcher;
import app.ui.util.ViewUtils;

/**
 * 逐字节运行各编码的状态机，探测文本编码
 */
public final class TableDecoder {
    /**
     * Current state of the machine in each active slot; the size of 16 bounds how many tables the
     * constructor may register.
     */
    public final byte[] levels = new byte[16];
    public final int[] activeIds = new int[16];
    public int activeCount;
    public final ViewUtils[] tables;
    public CallbackDispatcher callback;

    /**
     * Every machine starts in state 0, and slot i runs tables[i].
     */
    public TableDecoder() {
        tables = new ViewUtils[]
                {new CodecTable(1), new CodecTable(0)};
        activeCount = tables.length;

        for (int i = 0; i < activeCount; i++) {
            levels[i] = 0;
            activeIds[i] = i;
        }

    }

    public final boolean decode(byte[] bytes, int length) {

        int i = 0;
        while (i < length) {
            final byte current = bytes[i];

            // j advances only when a machine survives; a removed slot is refilled from the end and
            // examined again for the same byte.
            for (int j = 0; j < activeCount; ) {
                ViewUtils table = tables[activeIds[j]];
                int t = levels[j];


                final int[] ranges = table.getValues();
                final int step = table.getCount();
                // 按字节类别查状态转移表，得到 4 位的下一状态
                final int m = ranges[(t * step + (table.getRanges()[(current & 0xff) >> 3] >> ((current & 0x7) << 2) & 0xf) & 0xff) >> 3]
                        >> (((t * step + (table.getRanges()[(current & 0xff) >> 3] >> ((current & 0x7) << 2) & 0xf)) & 0x7) << 2);
                // Example for byte 0xC3 (195) in state 0: the class is the nibble at shift (195 &
                // 7) * 4 = 12 of getRanges()[195 >> 3 = 24], and the next state is the nibble at
                // index 0 * step + class in getValues(). The & 0xff keeps the index in 0..255
                // before the >> 3.
                final byte result = (byte) (m & 0xf);


                switch (result) {
                    default:
                        levels[j] = result;
                        j++;
                        break;
                    // Reject: the last active slot is copied into j; when j was already last,
                    // shrinking activeCount alone drops it.
                    case 1:

                        activeCount--;
                        if (j < activeCount) {
                            activeIds[j] = activeIds[activeCount];
                            levels[j] = levels[activeCount];
                        }
                        break;
                    // Accept: report this table's charset and stop at once, even while other
                    // machines are still active.
                    case 2:
                        String name = table.getName();
                        if (callback != null) {
                            ((FileCharsetDetector) (callback.payload)).encoding = name;
                        }
                        return true;
                }

            }

            // With one survivor its name is reported; with none, nothing is reported. Both cases
            // still return true after this byte.
            if (activeCount <= 1) {
                if (1 == activeCount) {
                    String name = tables[activeIds[0]].getName();
                    if (this.callback != null) {
                        ((FileCharsetDetector) this.callback.payload).encoding = name;
                    }
                }
            } else {
                int element = 0;
                int count = 0;
                // count finishes equal to activeCount, which is at least 2 here, so the else
                // branch below always moves on to the next byte.
                for (int i1 = 0; i1 < activeCount; i1++) {
                    tables[activeIds[i1]].getClass();
                    tables[activeIds[i1]].getClass();
                    count++;

                    element = i1;
                }

                if (1 == count) {
                    String name = tables[activeIds[element]].getName();
                    if (this.callback != null) {
                        ((FileCharsetDetector) (callback.payload)).encoding = name;
                    }
                } else {
                    i++;
                    continue;
                }
            }

            return true;
        }

        // All bytes are consumed (or length was 0) with two or more machines alive: there is no
        // decision yet and no name is reported.
        return false;
    }

}
