/*
 * Supplies each Region's id as the stable key for lazy-list items.
 */
package com.soldadex.app.ui.group

import com.soldadex.app.data.model.Region

internal object RegionIdKey : (Region) -> Any {
    override fun invoke(region: Region): Any = region.id
}
