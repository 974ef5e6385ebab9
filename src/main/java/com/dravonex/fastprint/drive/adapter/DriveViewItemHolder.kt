/*
 * Renders one drive entry, a folder or a file, as a list row and routes its clicks. Tapping the
 * row passes the bound MetaFile to the adapter's OnDriveClickListener as either a folder click or
 * a file click. The edit action opens a popup menu, and its item launches an ACTION_VIEW intent on
 * the file's edit link. Both listeners read the metaFile field that bindData stores, so clicks do
 * nothing until a non-null item is bound. The popup menu is built on first use and kept across
 * rebinds of the recycled holder.
 */
package com.dravonex.fastprint.drive.adapter

import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.dravonex.fastprint.R
import com.dravonex.fastprint.databinding.ViewItemDriveBinding
import com.dravonex.fastprint.framework.view.ItemViewHolder
import com.dravonex.fastprint.models.MetaFile
import org.apache.commons.lang3.StringUtils

class DriveViewItemHolder(
    private val binding: ViewItemDriveBinding,
    private val driveClickListener: DriveViewAdapter.OnDriveClickListener
) : ItemViewHolder(binding.root) {

    /**
     * Read by the listeners when a click happens, so a recycled holder acts on whichever item was
     * bound last.
     */
    private var metaFile: MetaFile? = null
    private var popupMenu: PopupMenu? = null

    init {
        binding.editActionView.setOnClickListener(OnEditLinkViewClickListener())
        binding.root.setOnClickListener(OnItemViewClickListener())
    }

    override fun bindData(data: Any?) {
        bindData(data as MetaFile?)
    }

    fun bindData(metaFile: MetaFile?) {
        this.metaFile = metaFile
        binding.titleView.text = metaFile?.title
        // Reset to GONE first so that a recycled row which showed a date before hides it when the
        // new item has none.
        binding.dateView.visibility = View.GONE
        val date = metaFile?.updateDate
        if (date != null) {
            binding.dateView.visibility = View.VISIBLE
            binding.dateView.text = date
        }
        if (metaFile != null && metaFile.isFolder) {
            binding.imageView.setImageResource(R.drawable.ic_google_folder)
        } else {
            // Icon chosen by file type
            val imageResId = when (metaFile?.fileType) {
                // These numeric file-type codes choose between two icons; a null metaFile or any
                // other code gets the unknown icon.
                1, 5, 3, 6, 4, 2 -> R.drawable.ic_file_document

                8, 7 -> R.drawable.ic_file_image

                else -> R.drawable.ic_file_unknown
            }
            binding.imageView.setImageResource(imageResId)
        }

        val editLink = metaFile?.editLink ?: ""
        // The edit action shows only when the edit link is non-empty and the file type is not -1;
        // a null metaFile gives an empty link, so the action is hidden.
        binding.editActionView.visibility =
            if (!StringUtils.isNoneEmpty(editLink) || metaFile != null && metaFile.fileType == -1) View.GONE else View.VISIBLE
        // Non-folder items of file type -1 are shown dimmed
        if (metaFile != null && metaFile.fileType == -1 && !metaFile.isFolder) {
            binding.root.alpha = 0.5f
        } else {
            // Set on every bind because rows are recycled, and a row dimmed earlier would
            // otherwise stay at 0.5.
            binding.root.alpha = 1.0f
        }
    }

    /**
     * The menu is built on the first call and anchored to the view passed then; later calls return
     * that same instance whatever view they pass.
     */
    private fun getPopupMenuCompat(view: View): PopupMenu {
        if (popupMenu == null) {
            popupMenu = PopupMenu(itemView.context, view)
            popupMenu?.inflate(R.menu.menu_google_drive)
            popupMenu?.setOnMenuItemClickListener(OnEditItemClickListener())
        }
        return popupMenu!!
    }

    private inner class OnEditItemClickListener : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            // Opens the edit link of the currently bound item in whatever app handles ACTION_VIEW
            // for that URI; the method returns false on every path.
            if (metaFile != null) {
                val uri: Uri = Uri.parse(metaFile?.editLink)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                itemView.context.startActivity(intent)
            }
            return false
        }
    }

    private inner class OnEditLinkViewClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            getPopupMenuCompat(v).show()
        }
    }

    private inner class OnItemViewClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (metaFile != null) {
                val file: MetaFile = metaFile!!
                if (file.isFolder) {
                    driveClickListener.onFolderClick(file)
                } else {
                    driveClickListener.onFileClick(file)
                }
            }
        }
    }
}
