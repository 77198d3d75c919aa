/*
 * Exception holding an API target, its message fixed to its class name.
 */
package org.brivotia.stadtradeln.net

class AuthenticationDenied(val target: SrApiRepository.Target) : Exception("AuthenticationDenied")
