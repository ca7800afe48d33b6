/*
 * makeImmutable swaps or freezes the list at a field offset in place. mergeList appends a source
 * message's list to the destination's after making the destination writable. Both read and write
 * through UnsafeAccess at one offset, so that offset must locate a List field in every message
 * passed.
 */
package app.merge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes list fields immutable and merges the list fields of two messages,
 * addressing each field by its offset.
 */
public final class ListFieldMerger extends FieldSchema {

	/**
	 * The runtime class of a Collections.unmodifiableList wrapper, used to recognise lists that
	 * are already wrapped that way.
	 */
	public static final Class<?> unmodifiableListClass = Collections.unmodifiableList(Collections.emptyList()).getClass();

	@Override
	public void makeImmutable(Object message, long offset) {
		List<?> list = (List<?>) UnsafeAccess.getObject(message, offset);
		List<?> immutable = null;
		if (list instanceof ReadOnlyViewable) {
			immutable = ((ReadOnlyViewable) list).readOnlyView();
		} else if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
			return;
		} else if (list instanceof ManagedList && list instanceof FreezableList) {
			FreezableList temp = (FreezableList) list;
			if (temp.isMutable())
				temp.makeImmutable();
			return;
		} else {
			immutable = Collections.unmodifiableList(list);
		}

		UnsafeAccess.accessor.putObject(message, offset, immutable);
	}

	@Override
	public void mergeList(Object destMessage, Object srcMessage, long offset) {
		List<?> srcList = (List<?>) UnsafeAccess.getObject(srcMessage, offset);
		int srcSize = srcList.size();
		List<?> destList = (List<?>) UnsafeAccess.getObject(destMessage, offset);
		
		// An empty destination is replaced by an empty list sized for the source. Because that
		// list is empty, the size check below then stores the source list itself, so both messages
		// share one list object.
		if (destList.isEmpty()) {
			if(destList instanceof ReadOnlyViewable) {
				destList = new SizedArrayList(srcSize);
			} else if (destList instanceof ManagedList && destList instanceof FreezableList) {
				destList = ((FreezableList)destList).mutableCopyWithCapacity(srcSize);
			} else {
				destList  = new ArrayList(srcSize);
			}

			UnsafeAccess.accessor.putObject(destMessage, offset, destList);
		} else {
			List<?> temp;
			// A non-empty destination is copied into a writable list when it is an unmodifiable
			// wrapper, a ReadOnlyList or a frozen FreezableList. A plain mutable list is kept as
			// it is.
			if (unmodifiableListClass.isAssignableFrom(destList.getClass())){
				temp = new ArrayList(destList.size() + srcSize);
				((ArrayList) temp).addAll(destList);
				destList = temp;
				UnsafeAccess.accessor.putObject(destMessage, offset, destList);
			} else if (destList instanceof ReadOnlyList) {
				temp = new SizedArrayList(destList.size() + srcSize);
				((SizedArrayList)temp).addAll(((SizedArrayList)temp).size(), (ReadOnlyList) destList);
				destList = temp;
				UnsafeAccess.accessor.putObject(destMessage, offset, destList);
			} else if (destList instanceof ManagedList && destList instanceof FreezableList) {
				FreezableList list = (FreezableList)destList;
				if(!list.isMutable()) {
					destList = list.mutableCopyWithCapacity(destList.size() + srcSize);
					UnsafeAccess.accessor.putObject(destMessage, offset, destList);
				}
			}
		}
		
		int destSize = destList.size();
		int updatedSize = srcList.size();
		// For example, destination [a, b] and source [c] give [a, b, c], and an empty source
		// leaves the destination unchanged.
		if (destSize > 0 && updatedSize > 0) {
			((List) destList).addAll(srcList);
		}
		List<?> list = destSize > 0 ? destList : srcList;

		UnsafeAccess.accessor.putObject(destMessage, offset, list);
	}
}
