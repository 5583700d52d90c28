package com.valrono.prirenix.utlis.jlog.printer;

import com.valrono.prirenix.utlis.jlog.constant.LogLevel;
import com.valrono.prirenix.utlis.jlog.util.SysUtils;

/**
 * 打印者基类<br>
 */
public interface Printer {
    /**
     * Interface fields are implicitly static final, so this is read once when Printer initializes
     * and is shared by every implementation.
     */
    String LINE_SEPARATOR = SysUtils.getLineSeparator();

    /**
     * 打印到控制台
     *
     * @param level      log 级别
     * @param tag        标签
     * @param message    消息
     * @param stackTrace 栈信息
     */
    void printConsole(LogLevel level, String tag, String message, StackTraceElement stackTrace);

    /**
     * 打印到文件中
     *
     * @param level      log等级
     * @param tag        标签
     * @param message    消息
     * @param stackTrace 栈信息
     */
    void printFile(LogLevel level, String tag, String message, StackTraceElement stackTrace);
}
