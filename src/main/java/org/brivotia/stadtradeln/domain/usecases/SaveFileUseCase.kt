/*
 * A single-call wrapper over FileLocalRepository.saveToDownloads that gives callers the saved
 * file's location.
 */
package org.brivotia.stadtradeln.domain.usecases

import java.io.File
import org.brivotia.stadtradeln.domain.repository.FileLocalRepository

/**
 * Saves a copy of the file in the app's Downloads directory and returns the copy.
 */
class SaveFileUseCase(private val repository: FileLocalRepository) {

    suspend operator fun invoke(file: File): File = repository.saveToDownloads(file)
}
