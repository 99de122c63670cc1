CREATE TABLE IF NOT EXISTS eb_virtual_order (
    id INT AUTO_INCREMENT PRIMARY KEY,
    virtual_order_no VARCHAR(64),
    mer_id INT,
    uid INT,
    product_id INT,
    product_name VARCHAR(255),
    attr_value_id INT,
    sku VARCHAR(255),
    price DECIMAL(12, 2),
    pay_num INT,
    total_price DECIMAL(12, 2),
    deal_num INT NOT NULL DEFAULT 0,
    refund_num INT NOT NULL DEFAULT 0,
    create_order_request TEXT,
    pre_order_info_vo TEXT,
    status INT,
    source_id INT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_virtual_order_no (virtual_order_no),
    KEY idx_uid (uid)
);

-- stock that virtual orders deduct (eb_product and eb_product_attr_value are created in schema-user-order-product.sql)
ALTER TABLE eb_product ADD COLUMN IF NOT EXISTS stock INT NOT NULL DEFAULT 0;
ALTER TABLE eb_product_attr_value ADD COLUMN IF NOT EXISTS stock INT NOT NULL DEFAULT 0;
ALTER TABLE eb_product_attr_value ADD COLUMN IF NOT EXISTS version INT NOT NULL DEFAULT 0;
