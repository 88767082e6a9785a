package huawei.nhbx.xx.com.datareportlibrary;

public final class R {
    private R() {
    }
}
