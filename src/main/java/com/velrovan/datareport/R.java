package com.velrovan.datareport;

public final class R {
    private R() {
    }
}
