/*
 * Exception holding an API target, message fixed to "Unauthorized".
 */
package org.brivotia.stadtradeln.net

class Unauthorized(val target: SrApiRepository.Target) : Exception("Unauthorized")
