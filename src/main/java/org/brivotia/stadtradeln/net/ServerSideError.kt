/*
 * Exception with no fields, its message fixed; callers tell it by type.
 */
package org.brivotia.stadtradeln.net

class ServerSideError : Exception("ServerSideError")
