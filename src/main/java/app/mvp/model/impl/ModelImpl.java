package app.mvp.model.impl;

import app.mvp.model.Model;

/**
 * 数据模型类,基本实现类
 */
public class ModelImpl implements Model {
}
