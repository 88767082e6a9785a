/*
 * Supplies the shared base parameter map; reporting calls copy it and setters mutate it.
 */
package com.zennolio.reportbus;

import java.util.HashMap;

/**
 * 上传走势（提供者）
 */
public interface IGameParam {
    HashMap<String, String> getGameParams();
}
