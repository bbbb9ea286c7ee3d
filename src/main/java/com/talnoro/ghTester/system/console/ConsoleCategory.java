package com.talnoro.ghTester.system.console;

public enum ConsoleCategory {
    ERROR, INFORMATION, SUCCESS, WARNING
}
