package lib.recycler.adapter.base.entity.model

/** A list item that tells the adapter which view type draws it. */
interface MultiTypeItem {
    fun getItemType(): Int
}
