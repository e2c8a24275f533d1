-- ObraRix database schema (MariaDB). Create the database, then: mariadb obrarix < schema.sql
-- Each statement ends with a semicolon at the end of a line.

CREATE TABLE users (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(50) NOT NULL UNIQUE,
  sso_ticket VARCHAR(100) NOT NULL DEFAULT '',
  figure VARCHAR(255) NOT NULL DEFAULT '',
  motto VARCHAR(100) NOT NULL DEFAULT '',
  credits INT NOT NULL DEFAULT 0,
  pixels INT NOT NULL DEFAULT 0,
  respect INT NOT NULL DEFAULT 0,
  daily_respect_points INT NOT NULL DEFAULT 3,
  role_id INT NOT NULL DEFAULT 1,
  lastonline INT NOT NULL DEFAULT 0,
  im_blockrequests TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE roles (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(50) NOT NULL,
  level INT NOT NULL DEFAULT 1,
  rights TEXT NOT NULL
);

CREATE TABLE rooms (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  owner_id INT NOT NULL DEFAULT 0,
  name VARCHAR(100) NOT NULL DEFAULT '',
  description VARCHAR(255) NOT NULL DEFAULT '',
  model_name VARCHAR(50) NOT NULL DEFAULT '',
  category_id INT NOT NULL DEFAULT 0,
  state TINYINT NOT NULL DEFAULT 1,
  password VARCHAR(50) NOT NULL DEFAULT '',
  users_now INT NOT NULL DEFAULT 0,
  users_max INT NOT NULL DEFAULT 25,
  wallpaper VARCHAR(20) NOT NULL DEFAULT '',
  floor VARCHAR(20) NOT NULL DEFAULT '',
  landscape VARCHAR(20) NOT NULL DEFAULT '',
  hide_walls TINYINT(1) NOT NULL DEFAULT 0,
  rating INT NOT NULL DEFAULT 0,
  icon VARCHAR(255) NOT NULL DEFAULT '',
  tags VARCHAR(255) NOT NULL DEFAULT '',
  allow_pets TINYINT(1) NOT NULL DEFAULT 0,
  allow_pets_eat TINYINT(1) NOT NULL DEFAULT 0,
  allow_walkthrough TINYINT(1) NOT NULL DEFAULT 0,
  files VARCHAR(255) NOT NULL DEFAULT ''
);

CREATE TABLE room_rights (
  room_id INT NOT NULL,
  user_id INT NOT NULL,
  PRIMARY KEY (room_id, user_id)
);

-- heightmap: rows split by '|', 'x' a closed tile, a digit the height
CREATE TABLE roommodels (
  name VARCHAR(50) NOT NULL PRIMARY KEY,
  heightmap TEXT NOT NULL,
  door_x INT NOT NULL DEFAULT 0,
  door_y INT NOT NULL DEFAULT 0,
  door_z FLOAT NOT NULL DEFAULT 0,
  door_dir INT NOT NULL DEFAULT 2
);

-- behaviour: upper-case flags, 'S' floor item, 'I' wall item, 'V' decoration, 'W' walkable;
-- class: the item implementation a module registers
CREATE TABLE itemdefinitions (
  id INT NOT NULL PRIMARY KEY,
  sprite VARCHAR(100) NOT NULL DEFAULT '',
  color VARCHAR(100) NOT NULL DEFAULT '',
  length TINYINT NOT NULL DEFAULT 1,
  width TINYINT NOT NULL DEFAULT 1,
  height FLOAT NOT NULL DEFAULT 0,
  behaviour VARCHAR(20) NOT NULL DEFAULT 'S',
  name VARCHAR(100) NOT NULL DEFAULT '',
  description VARCHAR(255) NOT NULL DEFAULT '',
  class VARCHAR(50) NOT NULL DEFAULT '',
  classdata VARCHAR(255) NOT NULL DEFAULT ''
);

-- room_id 0: in the owner's inventory
CREATE TABLE items (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  definition_id INT NOT NULL,
  owner_id INT NOT NULL DEFAULT 0,
  room_id INT NOT NULL DEFAULT 0,
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0,
  z FLOAT NOT NULL DEFAULT 0,
  rotation INT NOT NULL DEFAULT 0,
  wallpos VARCHAR(100) NOT NULL DEFAULT '',
  customdata TEXT NOT NULL
);

CREATE TABLE item_giftinfo (
  item_id INT NOT NULL PRIMARY KEY,
  product_id INT NOT NULL,
  customdata TEXT NOT NULL
);

CREATE TABLE catalog_pages (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(100) NOT NULL DEFAULT '',
  visible TINYINT(1) NOT NULL DEFAULT 1,
  min_level INT NOT NULL DEFAULT 1
);

CREATE TABLE catalog_products (
  id INT NOT NULL PRIMARY KEY,
  page_id INT NOT NULL,
  name VARCHAR(100) NOT NULL DEFAULT '',
  definition_id INT NOT NULL DEFAULT 0,
  amount INT NOT NULL DEFAULT 1,
  cost_credits INT NOT NULL DEFAULT 0,
  cost_pixels INT NOT NULL DEFAULT 0,
  cost_questpoints INT NOT NULL DEFAULT 0
);

CREATE TABLE support_logs (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  issuer_id INT NOT NULL,
  target_id INT NOT NULL,
  action VARCHAR(50) NOT NULL,
  message TEXT NOT NULL,
  extra_info TEXT NOT NULL,
  timestamp DATETIME NOT NULL
);

CREATE TABLE support_chatlogs (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL,
  room_id INT NOT NULL,
  type VARCHAR(20) NOT NULL,
  message TEXT NOT NULL,
  receiver_id INT NOT NULL DEFAULT 0,
  timestamp DATETIME NOT NULL
);

CREATE TABLE support_bans (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL DEFAULT 0,
  ip VARCHAR(50) DEFAULT NULL,
  message TEXT NOT NULL,
  extra_info TEXT NOT NULL,
  issued_by INT NOT NULL DEFAULT 0,
  issued_at DATETIME NOT NULL,
  expires_at DATETIME NOT NULL
);

CREATE TABLE system_moduleconfig (
  module VARCHAR(50) NOT NULL,
  `key` VARCHAR(50) NOT NULL,
  `value` TEXT NOT NULL
);

CREATE TABLE system_ipblacklist (
  ip VARCHAR(50) NOT NULL,
  timestamp DATETIME NOT NULL,
  info VARCHAR(255) NOT NULL DEFAULT ''
);

CREATE TABLE system_monitor (
  onlineusers INT NOT NULL DEFAULT 0,
  onlineusers_peak INT NOT NULL DEFAULT 0,
  roominstances INT NOT NULL DEFAULT 0,
  memusage BIGINT NOT NULL DEFAULT 0,
  dbconnections INT NOT NULL DEFAULT 0
);

CREATE TABLE user_favoriterooms (
  user_id INT NOT NULL,
  room_id INT NOT NULL
);

CREATE TABLE user_tags (
  user_id INT NOT NULL,
  tag VARCHAR(50) NOT NULL
);

CREATE TABLE user_imbuddies (
  user_id INT NOT NULL,
  user2_id INT NOT NULL,
  accepted TINYINT(1) NOT NULL DEFAULT 0
);

INSERT INTO system_monitor (onlineusers) VALUES (0);

INSERT INTO roles (id, name, level, rights) VALUES (1, 'user', 1, ''), (2, 'moderator', 5, 'motd');

INSERT INTO roommodels (name, heightmap, door_x, door_y, door_z, door_dir) VALUES
  ('model_a', '00000000|00000000|00000000|00000000|00000000|00000000|00000000|00000000', 0, 0, 0, 2),
  ('pub_a', '0000000000|0000000000|0000000000|0000000000|0000000000', 0, 0, 0, 2);

-- teleporter item_id leads to linked_id
CREATE TABLE teleporter_links (
  item_id INT NOT NULL PRIMARY KEY,
  linked_id INT NOT NULL
);

CREATE TABLE achievements (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(50) NOT NULL DEFAULT ''
);

-- badge: the badge code shown for the level, e.g. ACH_Login1
CREATE TABLE achievement_levels (
  achievement_id INT NOT NULL,
  level INT NOT NULL,
  badge VARCHAR(50) NOT NULL,
  PRIMARY KEY (achievement_id, level)
);

CREATE TABLE user_achievements (
  user_id INT NOT NULL,
  achievement_id INT NOT NULL,
  level INT NOT NULL DEFAULT 1
);

CREATE TABLE advertisements (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  image VARCHAR(255) NOT NULL,
  url VARCHAR(255) NOT NULL
);

-- marketplace offers (module solvelin): state 1 open, 2 sold (price waits for the seller to claim);
-- the offered item has owner_id 0 until it is bought or taken back
CREATE TABLE marketplace_offers (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  item_id INT NOT NULL,
  definition_id INT NOT NULL,
  seller_id INT NOT NULL,
  price INT NOT NULL,
  state TINYINT NOT NULL DEFAULT 1
);

-- jalnevia: room_id 0 = in the pet inventory
CREATE TABLE pets (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  owner_id INT NOT NULL,
  name VARCHAR(15) NOT NULL,
  type INT NOT NULL DEFAULT 0,
  race INT NOT NULL DEFAULT 0,
  colour VARCHAR(6) NOT NULL DEFAULT 'FFFFFF',
  respect INT NOT NULL DEFAULT 0,
  room_id INT NOT NULL DEFAULT 0,
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0
);

-- slot 0: not equipped
CREATE TABLE user_badges (
  user_id INT NOT NULL,
  badge VARCHAR(50) NOT NULL,
  slot TINYINT NOT NULL DEFAULT 0
);

-- duration: seconds from activated_at (unix time, 0 = not activated)
CREATE TABLE user_effects (
  user_id INT NOT NULL,
  effect_id INT NOT NULL,
  duration INT NOT NULL DEFAULT 3600,
  activated_at INT NOT NULL DEFAULT 0
);
