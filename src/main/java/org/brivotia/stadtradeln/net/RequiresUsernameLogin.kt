/*
 * Exception holding an API target; the message is always "RequiresUsernameLogin".
 */
package org.brivotia.stadtradeln.net

class RequiresUsernameLogin(val target: SrApiRepository.Target) : Exception("RequiresUsernameLogin")
