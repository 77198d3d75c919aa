// Stands in for the de.cyface data-capturing library, which is not available: the behaviour of a
// PersistenceLayer that stores captured data as it arrives and reads it back.
package de.cyface.persistence

class DefaultPersistenceBehaviour
