/*
 * Exception holding an API target, message fixed to "WrongPassword".
 */
package org.brivotia.stadtradeln.net

class WrongPassword(val target: SrApiRepository.Target) : Exception("WrongPassword")
