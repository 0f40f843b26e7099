package com.example.konturvpn.data.local

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Каталог запускаемых приложений устройства для пикера split tunneling.
 * Список кешируется в SharedPreferences, а [refresh] перезапрашивает его заново
 * из `PackageManager`. Выполняется на IO-диспатчере, результат кешируется.
 */
object AppCatalog {

    data class Entry(val packageName: String, val label: String)

    private const val PREFS = "apps_cache"
    private const val KEY_LIST = "list"
    private const val SEPARATOR = '\t'

    /** Мгновенная отдача из кеша (может быть пустой при первом запуске). */
    fun cached(context: Context): List<Entry> {
        val raw = prefs(context).getString(KEY_LIST, null)
        if (raw.isNullOrBlank()) return emptyList()
        return raw.lineSequence().mapNotNull { line ->
            val parts = line.split(SEPARATOR, limit = 2)
            // The trailing newline leaves an empty last line; it splits into one part and is
            // dropped, as is any line without a tab or with a blank package.
            if (parts.size == 2 && parts[0].isNotBlank()) Entry(parts[0], parts[1]) else null
        }.toList()
    }

    /**
     * Перечитывает `PackageManager`, сохраняет в кеш и возвращает актуальный список.
     */
    @Suppress("DEPRECATION")
    suspend fun refresh(context: Context): List<Entry> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }

        // Labels lose newlines and tabs so each entry stays on one line and splits back at its
        // first tab.
        val found = pm.queryIntentActivities(intent, 0)
            .mapNotNull { it.activityInfo?.applicationInfo }
            .distinctBy { it.packageName }
            // Своё приложение в пикер не добавляем.
            .filter { it.packageName != context.packageName }
            .map { ai ->
                Entry(
                    packageName = ai.packageName,
                    label = pm.getApplicationLabel(ai).toString()
                        .replace('\n', ' ')
                        .replace(SEPARATOR, ' '),
                )
            }
            .sortedBy { it.label.lowercase() }

        // Каждая запись — отдельная строка «пакет<TAB>название».
        val raw = found.joinToString("") { "${it.packageName}$SEPARATOR${it.label}\n" }
        // apply() writes to disk later, but a following cached() in this process already sees the
        // new list.
        prefs(context).edit().putString(KEY_LIST, raw).apply()
        found
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
