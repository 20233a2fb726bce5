/*
 * Stages a downloaded zip archive in the app cache, extracts it with an optional password, parses
 * the Big5, caret-delimited CSV files inside it, and then deletes the staging folder. initPath
 * must run first, because createZipFileWithByteArray reads the lateinit cache directory. Each
 * archive gets its own timestamp folder, and both extraction and deletion work on that folder.
 * Errors are logged and then rethrown to the caller.
 */
package com.privovio.laochien.utils

import android.content.Context
import android.liqi.com.library.extension.toDate
import android.util.Log
import com.privovio.laochien.model.Broker
import com.privovio.laochien.model.BrokerSale
import com.github.doyaaaaaken.kotlincsv.dsl.csvReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import net.lingala.zip4j.ZipFile

object FileStoreHelper {

    private const val TAG = "TAG"

    private lateinit var storedDirectory: File
    /**
     * Built on first use and shared by both parsers, so both read Big5 text split on '^'.
     */
    private val csvReader by lazy {
        csvReader {
            charset = "Big5"
            delimiter = '^'
        }
    }

    fun initPath(context: Context) {
        storedDirectory = context.cacheDir
    }

    fun createZipFileWithByteArray(byteArray: ByteArray): File {
        // The millisecond timestamp names a per-call subfolder, giving a path of the form
        // cacheDir/<millis>/IamZipFile.zip.
        val filename: String = System.currentTimeMillis().toString()
        val zipFilePath = "${storedDirectory.absolutePath}/$filename/IamZipFile.zip"
        val zipFile = File(zipFilePath)
        Log.d(TAG, "createZipFileWithByteArray: ${zipFile.path}")
        var outputStream: FileOutputStream? = null
        try {
            if (!zipFile.exists()) {
                // Creates only one directory level, which is enough because the cache directory
                // itself already exists.
                zipFile.parentFile?.mkdir()
                zipFile.createNewFile()
            }
            outputStream = FileOutputStream(zipFile)
            outputStream.write(byteArray)
        } catch (e: Exception) {
            throw e
        } finally {
            try {
                outputStream?.close()
            } catch (e: Exception) {
                // failures while closing are ignored
            }
        }
        return zipFile
    }

    fun unzipEncryptedFile(file: File, password: String): Boolean {
        val zipFile = ZipFile(file)
        try {
            if (zipFile.isEncrypted) {
                zipFile.setPassword(password.toCharArray())
                Log.d(TAG, "unzipEncryptedFile: is locked")
            }
            // Extracts beside the archive, so deleteFileParentDirectory later removes the
            // extracted files together with it.
            zipFile.extractAll(file.parent)
            return true
        } catch (e: Exception) {
            Log.d(TAG, "unzipEncryptedFile: unzipEncryptedFile exception: ${e.printStackTrace()}")
            throw e
        }
    }

    fun readLastLineOfFile(file: File): String {
        try {
            // An empty file makes last() throw NoSuchElementException, which the
            // FileNotFoundException handler does not catch.
            val lines = FileReader(file).readLines()
            return lines.last()
        } catch (e: FileNotFoundException) {
            Log.d(TAG, "unzipEncryptedFile: readLastLineOfFile exception: ${e.printStackTrace()}")
            throw e
        }
    }

    fun parseBrokerCsvFile(csvFile: File, parseLimitLineNumber: Int, stockId: String): List<Broker> {
        val results = mutableListOf<Broker>()
        try {
            csvReader.open(csvFile) {
                // Discards the first row as a header.
                this.readNext()
                Log.d(TAG, "parseBrokerCsvFile: open")
                // Reads at most parseLimitLineNumber data rows: a limit of 3 on a file with a
                // header plus 5 rows returns rows 1 to 3, and a limit of zero returns an empty
                // list.
                for (i in parseLimitLineNumber downTo 1) {
                    val line = this.readNext()
                    if (line.isNullOrEmpty()) {
                        Log.d(TAG, "parseBrokerCsvFile: break")
                        break
                    }
                    Log.d(TAG, "parseBrokerCsvFile: 1, line: ${line}, ${line[2]}")
                    // Needs columns 0 to 3 and 7, so a shorter row throws; number columns that are
                    // not numeric become null.
                    val broker = Broker(
                        stockId,
                        line[0].toIntOrNull(),
                        line[1],
                        line[2],
                        line[3].toIntOrNull(),
                        line[7].toIntOrNull()
                    )
                    results.add(broker)
                }
            }
            return results
        } catch (e: Exception) {
            Log.d(TAG, "parseBrokerCsvFile: exception: ${e.printStackTrace()}")
            throw e
        }
    }

    fun parseBrokerSaleCsvFile(csvFile: File, days: Int): List<BrokerSale> {
        val results = mutableListOf<BrokerSale>()
        try {
            val lines = csvReader.readAll(csvFile)
            // Keeps the last days rows, last row first: 10 rows with days = 4 gives rows 10, 9, 8,
            // 7.
            val limitedLines = lines.reversed().subList(
                0,
                if (lines.size <= days) lines.size else days
            )
            limitedLines.forEach {
                val sale = BrokerSale(
                    it[0].toDate("yyyyMMdd"),
                    it[1].toIntOrNull(),
                    it[2].toIntOrNull()
                )
                results.add(sale)
            }
            return results
        } catch (e: Exception) {
            throw e
        }
    }

    fun deleteFileParentDirectory(file: File) {
        try {
            if (file.exists()) {
                // Deletes the whole parent folder, so every extracted file beside the given one
                // goes with it.
                if (file.parentFile != null && file.parentFile.isDirectory) {
                    file.parentFile?.deleteRecursively()
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "unzipEncryptedFile: deleteFileParentDirectory exception: ${e.printStackTrace()}")
            throw e
        }
    }
}
