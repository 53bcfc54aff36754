package com.mo.android.livehome.widget.contact;

import com.mo.android.livehome.util.SUtil;

/**
 * The string helpers of this package are the shared ones (isEmpty).
 */
class StringUtils extends SUtil {
}
