/*
 * Adds nothing to SrApiRepository; it only forwards target and resources.
 */
package org.brivotia.stadtradeln.net

import android.content.res.Resources

class UserRepository(target: SrApiRepository.Target, resources: Resources) :
    SrApiRepository(target, resources) {
}
