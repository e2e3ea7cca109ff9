-- Tables that OpenStreetMap.readOSMFile fills and ProjectBrain and GraphPresentation read.
-- Load it into an empty database: mariadb -uroot DATABASE < schema.sql

-- node_id is the graph's vertex; lnode_id is the map file's node id.
CREATE TABLE nodes (
    node_id INT AUTO_INCREMENT PRIMARY KEY,
    lnode_id BIGINT,
    lat DOUBLE,
    lon DOUBLE
);

CREATE TABLE ways (
    lway_id BIGINT,
    access VARCHAR(255),
    cycleway VARCHAR(255),
    lanes VARCHAR(255),
    maxspeed VARCHAR(255),
    name VARCHAR(255),
    oneway VARCHAR(255)
);

-- way is the file's way id, node the table's node_id; rows are read back in the order they were
-- inserted.
CREATE TABLE way_nodes (
    way BIGINT,
    node INT
);

CREATE TABLE name_node (
    name VARCHAR(255),
    node INT
);
