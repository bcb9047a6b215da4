-- The five databases of dao..dao5 and the user the application connects as.
CREATE DATABASE IF NOT EXISTS zt CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS zt2 CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS zt3 CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS zt4 CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS zt5 CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'zt'@'localhost' IDENTIFIED BY 'zt';
CREATE USER IF NOT EXISTS 'zt'@'127.0.0.1' IDENTIFIED BY 'zt';
GRANT ALL ON zt.* TO 'zt'@'localhost';
GRANT ALL ON zt2.* TO 'zt'@'localhost';
GRANT ALL ON zt3.* TO 'zt'@'localhost';
GRANT ALL ON zt4.* TO 'zt'@'localhost';
GRANT ALL ON zt5.* TO 'zt'@'localhost';
GRANT ALL ON zt.* TO 'zt'@'127.0.0.1';
GRANT ALL ON zt2.* TO 'zt'@'127.0.0.1';
GRANT ALL ON zt3.* TO 'zt'@'127.0.0.1';
GRANT ALL ON zt4.* TO 'zt'@'127.0.0.1';
GRANT ALL ON zt5.* TO 'zt'@'127.0.0.1';
