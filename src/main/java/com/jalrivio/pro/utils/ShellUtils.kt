package com.jalrivio.pro.utils

import com.blankj.utilcode.util.ShellUtils as BlankjShellUtils

/**
 * 执行 shell 命令
 */
object ShellUtils {

    /**
     * Runs the commands in one shell (su when isRoot) and waits for it; result is the exit status,
     * 0 on success.
     */
    fun execCommand(commands: List<String>, isRoot: Boolean): BlankjShellUtils.CommandResult {
        return BlankjShellUtils.execCmd(commands, isRoot)
    }
}
