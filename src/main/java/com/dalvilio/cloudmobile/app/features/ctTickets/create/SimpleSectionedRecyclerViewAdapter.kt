/*
 * Translates between two index spaces: the wrapped adapter's positions and the on-screen
 * positions, which also count header rows. setSections turns each section's firstPosition into a
 * sectionedPosition and stores the section under that key. Item count, view type and bind all look
 * positions up in that store, and convert non-header rows back through
 * sectionedPositionToPosition. View types from the wrapped adapter are shifted up by one, so
 * SECTION_TYPE 0 cannot clash with them. Of the wrapped adapter's notifications, only whole-list
 * changes are passed on.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps a list adapter and puts a header row before given positions of its list. A section's
 * firstPosition is the index in the wrapped list where the section starts.
 */
class SimpleSectionedRecyclerViewAdapter(
    private val mSectionResourceId: Int,
    private val mTextResourceId: Int,
    private val mBaseAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by sectionedPosition. SparseArray keeps its keys in ascending order, and the early
     * break in sectionedPositionToPosition depends on that.
     */
    private val mSections = SparseArray<Section>()

    class Section(val firstPosition: Int, val title: String?) {
        var sectionedPosition: Int = 0
    }

    class SectionViewHolder(view: View, textResourceId: Int) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(textResourceId)
    }

    init {
        // Only onChanged is overridden. Range notifications from the wrapped adapter (insert,
        // remove, move) are not forwarded by this observer.
        mBaseAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }
        })
    }

    fun setSections(sections: List<Section>) {
        mSections.clear()
        // Each earlier header pushes later rows down by one. Example: firstPositions 3 and 0 are
        // sorted to 0 and 3, then get sectionedPositions 0+0=0 and 3+1=4. The passed Section
        // objects are changed in place.
        var offset = 0
        for (section in sections.sortedBy { it.firstPosition }) {
            section.sectionedPosition = section.firstPosition + offset
            mSections.append(section.sectionedPosition, section)
            offset++
        }
        notifyDataSetChanged()
    }

    fun isSectionHeaderPosition(position: Int): Boolean = mSections.get(position) != null

    /** The wrapped list's index of a row, or NO_POSITION for a header. */
    fun sectionedPositionToPosition(sectionedPosition: Int): Int {
        if (isSectionHeaderPosition(sectionedPosition)) return RecyclerView.NO_POSITION
        var offset = 0
        for (i in 0 until mSections.size()) {
            // Counts the headers at or before this position. Example: with headers at 0 and 4,
            // position 5 gives offset -2 and wrapped index 3; position 2 gives offset -1 and
            // wrapped index 1.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) break
            offset--
        }
        return sectionedPosition + offset
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SECTION_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(mSectionResourceId, parent, false)
            SectionViewHolder(view, mTextResourceId)
        } else {
            // Subtracts one to undo the +1 that getItemViewType added to the wrapped adapter's
            // view type.
            mBaseAdapter.onCreateViewHolder(parent, viewType - 1)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isSectionHeaderPosition(position)) {
            (holder as SectionViewHolder).title.text = mSections.get(position).title
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isSectionHeaderPosition(position)) SECTION_TYPE
        else mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1
    }

    /**
     * Every section adds exactly one header row on top of the wrapped list.
     */
    override fun getItemCount(): Int = mBaseAdapter.itemCount + mSections.size()

    companion object {
        private const val SECTION_TYPE = 0
    }
}
