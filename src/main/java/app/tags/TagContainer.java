package app.tags;

import loader.LyricsLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tag.FieldKey;
import tag.Tag;
import tag.TagException;
import tag.TagField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.ui.CallbackDispatcher;
import frame.FrameBody;
import reader.ContentReader;
import strategy.ReaderStrategy;
import task.UpdateTask;
import response.ResponseCallback;

/**
 * The type chosen at construction fixes what store is. Type 1 holds a CallbackDispatcher, used
 * only by startAsync. Any other type holds a LinkedHashMap of id to List of fields, which every
 * map method casts to. The map keeps ids in first-insertion order, and iteration and toString
 * follow that order.
 */
public abstract class TagContainer implements Tag {
    public final int type;
    public final Object store;

    public TagContainer(int kind) {
        this.type = kind;
        switch (kind) {
            case 1:
                this.store = new CallbackDispatcher(11);
                return;
            default:
                this.store = new LinkedHashMap();
                return;
        }
    }

    public abstract Object createInstance(Context context, Object charSequence);

    public abstract ContentReader createReader(ReaderStrategy iFileTypeReaderStrategy);

    /**
     * Appends, so an id can hold several fields. Null is ignored.
     */
    public void add(TagField tagField) {
        if (tagField == null) {
            return;
        }
        LinkedHashMap lMap = (LinkedHashMap) this.store;
        List list = (List) lMap.get(tagField.getId());
        if (list == null) {
            List linkedList = new ArrayList();
            linkedList.add(tagField);
            lMap.put(tagField.getId(), linkedList);
            tagField.isCommon();
        } else {
            list.add(tagField);
        }
    }

    @Override
    public void load(FieldKey fieldKey, String... strings) throws TagException {
        TagField newField = createField(fieldKey, strings);
        set(newField);
    }

    @Override
    public Iterator iterator2() {
        Iterator iterator = ((LinkedHashMap) this.store).entrySet().iterator();
        return new NestedIterator(iterator);
    }

    /**
     * Counts fields across all lists, not ids. isEmpty counts ids instead.
     */
    @Override
    public int size2() {
        Iterator iterator = iterator2();
        int count = 0;
        while (true) {
            NestedIterator nestedIterator = (NestedIterator) iterator;
            if (nestedIterator.hasNext()) {
                count++;
                nestedIterator.next();
            } else {
                return count;
            }
        }
    }

    /**
     * Replaces only the first field for an existing id and keeps the others. Null is ignored.
     */
    @Override
    public void set(TagField tagField) {
        if (tagField == null) {
            return;
        }
        LinkedHashMap lMap = (LinkedHashMap) this.store;
        List list = (List) lMap.get(tagField.getId());
        if (list == null) {
            List linkedList = new ArrayList();
            linkedList.add(tagField);
            lMap.put(tagField.getId(), linkedList);
            tagField.isCommon();
        } else {
            list.set(0, tagField);
        }
    }

    @Override
    public boolean isEmpty() {
        return ((LinkedHashMap) this.store).size() == 0;
    }

    @Override
    public String getFirstValue(String id) {
        List list = getList(id);
        return list.size() != 0 ? ((TagField) list.get(0)).toString() : "";
    }

    /**
     * An unknown id yields a fresh empty list that is not stored. Adding to it does not change the
     * tag.
     */
    public List getList(String id) {
        List list = (List) ((LinkedHashMap) this.store).get(id);
        return list == null ? new ArrayList() : list;
    }

    @Override
    public FrameBody getArtwork() {
        List artworkList = getArtworkList();
        if (artworkList.size() > 0) {
            return (FrameBody) artworkList.get(0);
        }
        return null;
    }

    @Override
    public String getLyrics(FieldKey fieldKey) {
        return getFirst(FieldKey.LYRICS);
    }

    public String getStringValue(String id) {
        List list = getList(id);
        return list.size() > 0 ? ((TagField) list.get(0)).toString() : "";
    }

    /**
     * Path, callback and a handler bound to the main looper are set on the task before start().
     */
    public void startAsync(Context context, ResponseCallback callback, String path) {
        LyricsLoader loader = new LyricsLoader(this, context, callback, 15);
        UpdateTask updateTask = (UpdateTask) ((CallbackDispatcher) this.store).payload;
        updateTask.path = path;
        updateTask.callback = loader;
        updateTask.handler = new Handler(Looper.getMainLooper());
        updateTask.start();
    }

    @Override
    public String toString() {
        switch (type) {
            case 0:
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("Tag content:\n");
                Iterator iterator = iterator2();
                while (true) {
                    NestedIterator nestedIterator = (NestedIterator) iterator;
                    if (nestedIterator.hasNext()) {
                        TagField tagField = (TagField) nestedIterator.next();
                        stringBuffer.append("\t");
                        stringBuffer.append(tagField.getId());
                        stringBuffer.append(":");
                        stringBuffer.append(tagField.toString());
                        stringBuffer.append("\n");
                    } else {
                        // Drops the final newline. With fields A=x and B=y this gives "Tag
                        // content:\n\tA:x\n\tB:y". An empty tag gives "Tag content:".
                        return stringBuffer.toString().substring(0, stringBuffer.length() - 1);
                    }
                }
            default:
                return super.toString();
        }
    }
}
