/*
 * Stores the app's local data in SQLite through an SQLiteOpenHelper: a favorites list, lookup
 * tables of category and subcategory url paths, and one settings row. onCreate builds the four
 * tables and seeds the settings row with id 1, while onUpgrade only adds the is_show_menu column
 * when it is missing. Category data is not written at creation; fillTableData inserts the fixed
 * rows in a separate call, and isFirstStart reports whether the category table is still empty.
 * Every other method opens the database with getWritableDatabase, runs one query or write, and
 * returns plain HashMaps or lists of strings instead of cursors, closing each cursor itself.
 */
package com.garleno.app;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Owns the local database garleno.db. It holds favorites, the category and subcategory lookup
 * tables keyed by url path, and a single settings row with id 1.
 */
class DbOpenHelper extends SQLiteOpenHelper {
	ProgressDialog progressDialog;
    Context _context;


	public DbOpenHelper(Context context) {
		// Version 3 decides which hook runs on the first getWritableDatabase call: a new file gets
		// onCreate, and an existing file with a lower stored version gets onUpgrade. The null
		// factory means the default cursor type is used.
		super(context, "garleno.db", null, 3);
		_context = context;
	}

	/*
	 * Создаем таблицу в которой будем хранить избранное 
	 * и все категории и подкатегории
	 * */
	/**
	 *
	 * table settings : is_review(0 - false), is_show_menu(0 - false, 1 - true)
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("DB: CREATE DB ----------------");
		
		// fillTableData inserts ids as quoted text such as '1'. The INTEGER(11,0) type still gives
		// the column integer affinity, so SQLite stores that value as the integer 1.
		final String CREATE_DB_DATA_CATEGORY = "CREATE TABLE \"category\" (" +
				"\"id\" INTEGER(11,0) NOT NULL," +
				"\"name\" TEXT NOT NULL," +
				"\"url\" TEXT NOT NULL," +
				"\"color\" TEXT," +
				"PRIMARY KEY(\"id\")" +
				");";

		// id_category holds the parent category id. For example, subcategory 170 with url
		// '/avto/drugoe' has id_category 14, which is the '/avto' category. No foreign key is
		// declared, so SQLite does not check that the parent exists.
		final String CREATE_DB_DATA_SUBCATEGORY = "CREATE TABLE \"subcategory\" (" +
				"\"id\" INTEGER(11,0) NOT NULL, " +
				"\"id_category\" INTEGER(11,0) NOT NULL," +
				"\"name\" TEXT NOT NULL," +
				"\"url\" TEXT NOT NULL," +
				"PRIMARY KEY(\"id\")" +
				");";

		// Unlike the lookup tables, favorites gets an autoincrement id and no unique url. Queries
		// find rows by url, and the same url can sit in several rows. The data column holds an
		// arbitrary string that is read back only by getIsFavorites.
		final String CREATE_DB_FAVORITES = "CREATE TABLE favorites(id INTEGER primary key autoincrement,url TEXT,name TEXT,color TEXT,data TEXT)";

		// settings declares no primary key. Every read and update here filters on id = 1, so the
		// code depends on the single row seeded below.
		final String CREATE_DB_SETTINGS = "CREATE TABLE settings(" +
				"id INTEGER," +
				"is_review INTEGER, " +
				"is_show_menu integer NOT NULL DEFAULT 0" +
				")";

		// The db passed in must be used here. onCreate runs inside the helper's own open, within a
		// transaction, so a failure in any of the four statements leaves no tables behind.
		db.execSQL(CREATE_DB_FAVORITES);
		db.execSQL(CREATE_DB_DATA_CATEGORY);
		db.execSQL(CREATE_DB_DATA_SUBCATEGORY);
		db.execSQL(CREATE_DB_SETTINGS);

		//setting default settings
		ContentValues values = new ContentValues();
		// is_show_menu is left out of this seed row, so its column default gives 0 to match
		// is_review. On a new install, getSettings therefore returns "0" for both keys.
		values.put("id",1);
		values.put("is_review",0);
		db.insert("settings", null, values);
	}


	/**
	 * Заполняем категории и подкатегории данными
	 */
	public boolean fillTableData() {
		// Holds 28 category rows with ids 1 to 29, skipping 25; each row carries a name, a url
		// path and a hex color string. The whole multi-row INSERT is one statement, so if any id
		// already exists SQLite rejects it and adds none of its rows.
		final String CREATE_DB_DATA_CATEGORY = "INSERT INTO `category` VALUES "+
				"('1', 'Спорт и фитнес', '/sport-i-fitnes', '#700003'), "+
				"('2', 'Квартира и дача', '/kvartira-i-dacha', '#F04205'), "+
				"('3', 'Интернет', '/internet', '#FF7400'), "+
				"('4', 'Хобби и развлечения', '/hobbi-i-razvlecheniya', '#E02F3B'), "+
				"('5', 'Отдых и праздники', '/otdyh-i-prazdniki', '#A90050'), "+
				"('6', 'Культура и общество', '/kultura-i-obshchestvo', '#D30044'), "+
				"('7', 'Красота', '/krasota', '#E570E7'), "+
				"('8', 'Домашнее хозяйство', '/domashnee-hozyaystvo', '#008444'), "+
				"('9', 'Путешествия и туризм', '/puteshestviya-i-turizm', '#00796B'), "+
				"('10', 'Семья и отношения', '/semya-i-otnosheniya', '#83154B'), "+
				"('11', 'Животные', '/zhivotnye', '#682045'), "+
				"('12', 'Юриспруденция', '/yurisprudenciya', '#5A6F5E'), "+
				"('13', 'Напитки', '/napitki', '#A20227'), "+
				"('14', 'Авто', '/avto', '#006E2E'), "+
				"('15', 'Образование', '/obrazovanie', '#002C76'), "+
				"('16', 'Здоровье и медицина', '/zdorove-i-medicina', '#178A00'), "+
				"('17', 'Работа и карьера', '/rabota-i-karera', '#8E9100'), "+
				"('18', 'Дети', '/deti', '#FF9500'), "+
				"('19', 'Финансы', '/finansy', '#00759B'), "+
				"('20', 'Компьютеры и ПО', '/kompyutery-i-po', '#356AA0'), "+
				"('21', 'Еда', '/eda', '#941110'), "+
				"('22', 'Психология', '/psihologiya', '#512698'), "+
				"('23', 'Мода и стиль', '/moda-i-stil', '#8F21DE'), "+
				"('24', 'Бизнес', '/biznes', '#293E6B'), "+
				"('26', 'Hi-Tech', '/hi-tech', '#20C3EC'), "+
				"('27', 'Наука', '/nauka', '#0078C9'), "+
				"('28', 'Недвижимость', '/nedvizhimost', '#00B1AC'), "+
				"('29', 'Новый год', '/novyy-god-0', '#11AAEE');";
		
		// Subcategory ids run from 1 to 262 and from 270 to 295. The second value of each row
		// points at a category id from the statement above, and the url is the key that
		// getAllCategories maps.
		final String CREATE_DB_DATA_SUBCATEGORY = "INSERT INTO `subcategory` VALUES "+
				"('1', '1', 'Баскетбол', '/basketbol'), "+
				"('2', '1', 'Болельщики', '/bolelshchiki'), "+
				"('3', '1', 'Водные виды спорта', '/vodnye-vidy-sporta'), "+
				"('4', '1', 'Волейбол', '/voleybol'), "+
				"('5', '1', 'Детский спорт', '/detskiy-sport'), "+
				"('6', '1', 'Другие виды спорта', '/drugie-vidy-sporta'), "+
				"('7', '1', 'Другое', '/drugoe-20'), "+
				"('8', '1', 'Йога и пилатес', '/yoga-i-pilates'), "+
				"('9', '1', 'Легкая атлетика и гимнастика', '/legkaya-atletika-i-gimnastika'), "+
				"('10', '1', 'Лыжные виды спорта', '/lyzhnye-vidy-sporta'), "+
				"('11', '1', 'Спортивные тренажеры', '/sportivnye-trenazhery'), "+
				"('12', '1', 'Спортивный инвентарь', '/sportivnyy-inventar'), "+
				"('13', '1', 'Теннис', '/tennis'), "+
				"('14', '1', 'Фитнес-клубы', '/fitnes-kluby'), "+
				"('15', '1', 'Футбол', '/futbol'), "+
				"('16', '1', 'Хоккей', '/hokkey'), "+
				"('17', '2', 'Дизайн дачи', '/dizayn-dachi'), "+
				"('18', '2', 'Дизайн квартиры', '/dizayn-kvartiry'), "+
				"('19', '2', 'Другое', '/drugoe-6'), "+
				"('20', '2', 'Ковры, шторы, ткани', '/kovry-shtory-tkani'), "+
				"('21', '2', 'Коммунальные услуги', '/kommunalnye-uslugi'), "+
				"('22', '2', 'Кухня', '/kuhnya'), "+
				"('23', '2', 'Ландшафтный дизайн', '/landshaftnyy-dizayn'), "+
				"('24', '2', 'Мебель и декор', '/mebel-i-dekor'), "+
				"('25', '2', 'Посуда', '/posuda'), "+
				"('26', '2', 'Ремонт дачи', '/remont-dachi'), "+
				"('27', '2', 'Ремонт квартиры', '/remont-kvartiry'), "+
				"('28', '2', 'Сад и огород', '/sad-i-ogorod'), "+
				"('29', '2', 'Сантехника', '/santehnika'), "+
				"('30', '2', 'Системы безопасности', '/sistemy-bezopasnosti'), "+
				"('31', '2', 'Строительные материалы', '/stroitelnye-materialy'), "+
				"('32', '3', 'Безопасность', '/bezopasnost'), "+
				"('33', '3', 'Блоггинг', '/blogging'), "+
				"('34', '3', 'Веб-дизайн', '/veb-dizayn'), "+
				"('35', '3', 'Веб-программирование', '/veb-programmirovanie'), "+
				"('36', '3', 'Домены, URL’ы и IP', '/domeny-urly-i-ip'), "+
				"('37', '3', 'Другое', '/drugoe-5'), "+
				"('38', '3', 'Интернет-софт', '/internet-soft'), "+
				"('39', '3', 'Компьютерные игры', '/kompyuternye-igry'), "+
				"('40', '3', 'Онлайн-шопинг', '/onlayn-shoping'), "+
				"('41', '3', 'Подключение', '/podklyuchenie'), "+
				"('42', '3', 'Поисковая оптимизация', '/poiskovaya-optimizaciya'), "+
				"('43', '3', 'Социальные сети', '/socialnye-seti'), "+
				"('44', '3', 'Управление сайтами', '/upravlenie-saytami'), "+
				"('45', '3', 'Хостинг', '/hosting'), "+
				"('46', '3', 'Электронная почта', '/elektronnaya-pochta'), "+
				"('47', '4', 'Hand-made', '/hand-made'), "+
				"('48', '4', 'Астрология и эзотерика', '/astrologiya-i-ezoterika'), "+
				"('49', '4', 'Дизайн', '/dizayn'), "+
				"('50', '4', 'Другое', '/drugoe-22'), "+
				"('51', '4', 'Кино', '/kino-0'), "+
				"('52', '4', 'Литература', '/literatura-0'), "+
				"('53', '4', 'Музыка', '/muzyka'), "+
				"('54', '4', 'Настольные игры', '/nastolnye-igry'), "+
				"('55', '4', 'Рисование', '/risovanie'), "+
				"('56', '4', 'Рукоделие', '/rukodelie'), "+
				"('57', '4', 'Танцы', '/tancy'), "+
				"('58', '4', 'Телевидение', '/televidenie'), "+
				"('59', '4', 'Фан-клуб', '/fan-klub'), "+
				"('60', '4', 'Фотография', '/fotografiya'), "+
				"('61', '4', 'Цветоводство', '/cvetovodstvo'), "+
				"('62', '5', '8 марта и 23 февраля', '/8-marta-i-23-fevralya'), "+
				"('63', '5', 'Активный отдых', '/aktivnyy-otdyh'), "+
				"('64', '5', 'Вечеринки', '/vecherinki'), "+
				"('65', '5', 'День  Св. Валентина', '/den-sv-valentina'), "+
				"('66', '5', 'Детские праздники', '/detskie-prazdniki'), "+
				"('67', '5', 'Дни рождения и юбилеи', '/dni-rozhdeniya-i-yubilei'), "+
				"('68', '5', 'Другое', '/drugoe-15'), "+
				"('69', '5', 'Культурные традиции', '/kulturnye-tradicii'), "+
				"('70', '5', 'Новый год', '/novyy-god'), "+
				"('71', '5', 'Отдых на природе', '/otdyh-na-prirode'), "+
				"('72', '5', 'Подарки', '/podarki'), "+
				"('73', '5', 'Религиозные праздники', '/religioznye-prazdniki'), "+
				"('74', '5', 'Рождество', '/rozhdestvo'), "+
				"('75', '5', 'Свадьбы', '/svadby'), "+
				"('76', '6', 'Безопасность', '/bezopasnost-0'), "+
				"('77', '6', 'Благотворительность', '/blagotvoritelnost'), "+
				"('78', '6', 'Военная служба', '/voennaya-sluzhba'), "+
				"('79', '6', 'Другое', '/drugoe-9'), "+
				"('80', '6', 'Искусство', '/iskusstvo'), "+
				"('81', '6', 'Кино', '/kino'), "+
				"('82', '6', 'Литература', '/literatura'), "+
				"('83', '6', 'Общественные движения', '/obshchestvennye-dvizheniya'), "+
				"('84', '6', 'Политика', '/politika'), "+
				"('85', '6', 'Религия', '/religiya'), "+
				"('86', '6', 'Театр', '/teatr'), "+
				"('87', '6', 'Тюрьмы и исправительные учреждения', '/tyurmy-i-ispravitelnye-uchrezhdeniya'), "+
				"('88', '6', 'Этика', '/etika'), "+
				"('89', '7', 'Другое', '/drugoe-8'), "+
				"('90', '7', 'Косметические продукты', '/kosmeticheskie-produkty'), "+
				"('91', '7', 'Макияж', '/makiyazh'), "+
				"('92', '7', 'Массажи и СПА', '/massazhi-i-spa'), "+
				"('93', '7', 'Парфюмерия', '/parfyumeriya'), "+
				"('94', '7', 'Прически', '/pricheski'), "+
				"('95', '7', 'Салоны красоты', '/salony-krasoty'), "+
				"('96', '7', 'Уход за волосами', '/uhod-za-volosami'), "+
				"('97', '7', 'Уход за кожей', '/uhod-za-kozhey'), "+
				"('98', '7', 'Уход за лицом', '/uhod-za-licom'), "+
				"('99', '7', 'Уход за ногтями', '/uhod-za-nogtyami'), "+
				"('100', '7', 'Уход за телом', '/uhod-za-telom'), "+
				"('101', '7', 'Эстетическая хирургия', '/esteticheskaya-hirurgiya'), "+
				"('102', '8', 'Бытовая техника', '/bytovaya-tehnika'), "+
				"('103', '8', 'Другое', '/drugoe-1'), "+
				"('104', '8', 'Мелкий ремонт', '/melkiy-remont'), "+
				"('105', '8', 'Полезные советы', '/poleznye-sovety'), "+
				"('106', '8', 'Продукты бытовой химии', '/produkty-bytovoy-himii'), "+
				"('107', '8', 'Уборка ванной комнаты', '/uborka-vannoy-komnaty'), "+
				"('108', '8', 'Уборка комнат', '/uborka-komnat'), "+
				"('109', '8', 'Уборка кухни', '/uborka-kuhni'), "+
				"('110', '8', 'Чистка ковров и тканей', '/chistka-kovrov-i-tkaney'), "+
				"('111', '8', 'Чистка кожи и меха', '/chistka-kozhi-i-meha'), "+
				"('112', '8', 'Чистка мебели', '/chistka-mebeli'), "+
				"('113', '8', 'Чистка одежды и обуви', '/chistka-odezhdy-i-obuvi'), "+
				"('114', '9', 'Авиаперелеты', '/aviaperelety'), "+
				"('115', '9', 'Аренда автомобилей', '/arenda-avtomobiley'), "+
				"('116', '9', 'Документы и визы', '/dokumenty-i-vizy'), "+
				"('117', '9', 'Другое', '/drugoe-17'), "+
				"('118', '9', 'Заказ билетов', '/zakaz-biletov'), "+
				"('119', '9', 'Места отдыха', '/mesta-otdyha'), "+
				"('120', '9', 'Отели', '/oteli'), "+
				"('121', '9', 'Планирование и организация', '/planirovanie-i-organizaciya'), "+
				"('122', '9', 'Пляжный отдых', '/plyazhnyy-otdyh'), "+
				"('123', '9', 'Полезные советы', '/poleznye-sovety-0'), "+
				"('124', '9', 'Турагентства', '/turagentstva'), "+
				"('125', '9', 'Экстремальный отдых', '/ekstremalnyy-otdyh'), "+
				"('126', '10', 'Другое', '/drugoe-19'), "+
				"('127', '10', 'Дружба', '/druzhba'), "+
				"('128', '10', 'Отношения с детьми', '/otnosheniya-s-detmi'), "+
				"('129', '10', 'Отношения с родителями', '/otnosheniya-s-roditelyami'), "+
				"('130', '10', 'Проблемы в браке', '/problemy-v-brake'), "+
				"('131', '10', 'Расставания и разводы', '/rasstavaniya-i-razvody'), "+
				"('132', '10', 'Свидания', '/svidaniya'), "+
				"('133', '10', 'Секс', '/seks'), "+
				"('134', '10', 'Семейная жизнь', '/semeynaya-zhizn'), "+
				"('135', '10', 'Флирт', '/flirt'), "+
				"('136', '10', 'Чувства', '/chuvstva'), "+
				"('137', '11', 'Аквариумные рыбки', '/akvariumnye-rybki'), "+
				"('138', '11', 'Другие домашние питомцы', '/drugie-domashnie-pitomcy'), "+
				"('139', '11', 'Другое', '/drugoe-3'), "+
				"('140', '11', 'Корма', '/korma'), "+
				"('141', '11', 'Лечение', '/lechenie'), "+
				"('142', '11', 'Оборудование и аксессуары', '/oborudovanie-i-aksessuary'), "+
				"('143', '11', 'Попугаи и канарейки', '/popugai-i-kanareyki'), "+
				"('144', '11', 'Породы кошек', '/porody-koshek'), "+
				"('145', '11', 'Породы собак', '/porody-sobak'), "+
				"('146', '11', 'Разведение', '/razvedenie'), "+
				"('147', '11', 'Уход и воспитание', '/uhod-i-vospitanie'), "+
				"('148', '12', 'Авторское право', '/avtorskoe-pravo'), "+
				"('149', '12', 'Адвокаты и нотариусы', '/advokaty-i-notariusy'), "+
				"('150', '12', 'Гражданское право', '/grazhdanskoe-pravo'), "+
				"('151', '12', 'Другие виды права', '/drugie-vidy-prava'), "+
				"('152', '12', 'Другое', '/drugoe-23'), "+
				"('153', '12', 'Законодательство', '/zakonodatelstvo'), "+
				"('154', '12', 'Оформление документов', '/oformlenie-dokumentov'), "+
				"('155', '12', 'Семейное право', '/semeynoe-pravo'), "+
				"('156', '12', 'Трудовое право', '/trudovoe-pravo'), "+
				"('157', '12', 'Уголовное право', '/ugolovnoe-pravo'), "+
				"('158', '13', 'Безалкогольные напитки', '/bezalkogolnye-napitki'), "+
				"('159', '13', 'Вина', '/vina'), "+
				"('160', '13', 'Другое', '/drugoe-11'), "+
				"('161', '13', 'Коктейли', '/kokteyli'), "+
				"('162', '13', 'Крепкие напитки', '/krepkie-napitki'), "+
				"('163', '13', 'Ликеры и вермуты', '/likery-i-vermuty'), "+
				"('164', '13', 'Пиво', '/pivo'), "+
				"('165', '13', 'Сервировка', '/servirovka-0'), "+
				"('166', '13', 'Употребление и сочетание', '/upotreblenie-i-sochetanie-0'), "+
				"('167', '13', 'Чай и кофе', '/chay-i-kofe'), "+
				"('168', '14', 'Автокредитование', '/avtokreditovanie'), "+
				"('169', '14', 'Автострахование', '/avtostrahovanie'), "+
				"('170', '14', 'Другое', '/avto/drugoe'), "+
				"('171', '14', 'Запчасти и аксессуары', '/zapchasti-i-aksessuary'), "+
				"('172', '14', 'Марки автомобилей', '/marki-avtomobiley'), "+
				"('173', '14', 'Мотоциклы и скутеры', '/motocikly-i-skutery'), "+
				"('174', '14', 'Общение с  ГАИ', '/obshchenie-s-gai'), "+
				"('175', '14', 'Покупка и продажа', '/pokupka-i-prodazha'), "+
				"('176', '14', 'Ремонт и сервис', '/remont-i-servis-0'), "+
				"('177', '14', 'Управление автомобилем', '/upravlenie-avtomobilem'), "+
				"('178', '15', 'Бизнес-образование', '/biznes-obrazovanie'), "+
				"('179', '15', 'Высшее образование', '/vysshee-obrazovanie'), "+
				"('180', '15', 'Дистанционное образование', '/distancionnoe-obrazovanie'), "+
				"('181', '15', 'Дошкольное образование', '/obrazovanie/doshkolnoe-obrazovanie'), "+
				"('182', '15', 'Другое', '/drugoe-14'), "+
				"('183', '15', 'Иностранные языки', '/inostrannye-yazyki'), "+
				"('184', '15', 'Повышение квалификации', '/povyshenie-kvalifikacii'), "+
				"('185', '15', 'Специальное образование (техникумы и ПТУ)', '/specialnoe-obrazovanie-tehnikumy-i-ptu'), "+
				"('186', '15', 'Школы', '/obrazovanie/shkoly'), "+
				"('187', '16', 'Виды медицины', '/vidy-mediciny'), "+
				"('188', '16', 'Диеты', '/diety'), "+
				"('189', '16', 'Другое', '/drugoe-4'), "+
				"('190', '16', 'Заболевания', '/zabolevaniya'), "+
				"('191', '16', 'Лекарственные препараты', '/lekarstvennye-preparaty'), "+
				"('192', '16', 'Лечение болезней', '/lechenie-bolezney'), "+
				"('193', '16', 'Медицинские учреждения', '/medicinskie-uchrezhdeniya'), "+
				"('194', '16', 'Медицинское оборудование', '/medicinskoe-oborudovanie'), "+
				"('195', '16', 'Нетрадиционная медицина', '/netradicionnaya-medicina'), "+
				"('196', '17', 'Деловая этика', '/delovaya-etika'), "+
				"('197', '17', 'Другое', '/drugoe-18'), "+
				"('198', '17', 'Отношения в коллективе', '/otnosheniya-v-kollektive'), "+
				"('199', '17', 'Отношения с работодателем', '/otnosheniya-s-rabotodatelem'), "+
				"('200', '17', 'Офисная жизнь', '/ofisnaya-zhizn'), "+
				"('201', '17', 'Поиск работы', '/poisk-raboty'), "+
				"('202', '17', 'Работа на дому', '/rabota-na-domu'), "+
				"('203', '17', 'Советы по карьере', '/sovety-po-karere'), "+
				"('204', '17', 'Увольнение', '/uvolnenie'), "+
				"('205', '18', 'Безопасность ребенка', '/bezopasnost-rebenka'), "+
				"('206', '18', 'Беременность и роды', '/beremennost-i-rody'), "+
				"('207', '18', 'Воспитание и обучение ребенка', '/vospitanie-i-obuchenie-rebenka'), "+
				"('208', '18', 'Другое', '/deti/drugoe'), "+
				"('209', '18', 'Здоровье ребенка', '/zdorove-rebenka'), "+
				"('210', '18', 'Игры и развлечения', '/igry-i-razvlecheniya'), "+
				"('211', '18', 'Развитие ребенка', '/razvitie-rebenka'), "+
				"('212', '18', 'Усыновление', '/usynovlenie'), "+
				"('213', '18', 'Уход за младенцами', '/uhod-za-mladencami'), "+
				"('214', '19', 'Банки', '/banki'), "+
				"('215', '19', 'Другое', '/drugoe-21'), "+
				"('216', '19', 'Ипотека', '/ipoteka-0'), "+
				"('217', '19', 'Кредитные продукты', '/kreditnye-produkty'), "+
				"('218', '19', 'Личные финансы', '/lichnye-finansy'), "+
				"('219', '19', 'Налоги', '/nalogi'), "+
				"('220', '19', 'Пластиковые карты', '/plastikovye-karty'), "+
				"('221', '19', 'Семейный бюджет', '/semeynyy-byudzhet'), "+
				"('222', '19', 'Страхование', '/strahovanie'), "+
				"('223', '20', 'Бренды и модели', '/brendy-i-modeli'), "+
				"('224', '20', 'Выбор и покупка', '/vybor-i-pokupka'), "+
				"('225', '20', 'Другое', '/drugoe-7'), "+
				"('226', '20', 'Комплектующие и аксессуары', '/komplektuyushchie-i-aksessuary-0'), "+
				"('227', '20', 'Ноутбуки', '/noutbuki'), "+
				"('228', '20', 'Операционные системы', '/operacionnye-sistemy'), "+
				"('229', '20', 'Программное обеспечение', '/programmnoe-obespechenie'), "+
				"('230', '20', 'Ремонт и сервис', '/remont-i-servis-1'), "+
				"('231', '20', 'Сервера', '/servera'), "+
				"('232', '21', 'Другое', '/drugoe-2'), "+
				"('233', '21', 'Здоровое питание', '/zdorovoe-pitanie'), "+
				"('234', '21', 'Кулинарные рецепты', '/kulinarnye-recepty'), "+
				"('235', '21', 'Посуда и аксессуары', '/posuda-i-aksessuary'), "+
				"('236', '21', 'Продукты питания', '/produkty-pitaniya'), "+
				"('237', '21', 'Рестораны', '/restorany'), "+
				"('238', '21', 'Сервировка', '/servirovka'), "+
				"('239', '21', 'Употребление и сочетание', '/upotreblenie-i-sochetanie'), "+
				"('240', '22', 'Депрессия и стресс', '/depressiya-i-stress'), "+
				"('241', '22', 'Другое', '/drugoe-16'), "+
				"('242', '22', 'Зависимости', '/zavisimosti'), "+
				"('243', '22', 'Общение', '/obshchenie'), "+
				"('244', '22', 'Психические заболевания', '/psihicheskie-zabolevaniya'), "+
				"('245', '22', 'Психоанализ', '/psihoanaliz'), "+
				"('246', '22', 'Работа над собой', '/rabota-nad-soboy'), "+
				"('247', '22', 'Эмоции', '/emocii'), "+
				"('248', '23', 'Аксессуары и бижутерия', '/aksessuary-i-bizhuteriya'), "+
				"('249', '23', 'Бренды', '/brendy'), "+
				"('250', '23', 'Другое', '/drugoe-10'), "+
				"('251', '23', 'Модные тенденции', '/modnye-tendencii'), "+
				"('252', '23', 'Обувь', '/obuv'), "+
				"('253', '23', 'Одежда', '/odezhda'), "+
				"('254', '23', 'Уход за одеждой и обувью', '/uhod-za-odezhdoy-i-obuvyu'), "+
				"('255', '23', 'Ювелирные украшения', '/yuvelirnye-ukrasheniya'), "+
				"('256', '24', 'Бюджетирование', '/byudzhetirovanie'), "+
				"('257', '24', 'Виды деятельности', '/vidy-deyatelnosti'), "+
				"('258', '24', 'Деловое общение и этика', '/delovoe-obshchenie-i-etika'), "+
				"('259', '24', 'Другое', '/drugoe-0'), "+
				"('260', '24', 'Менеджмент', '/menedzhment'), "+
				"('261', '24', 'Предпринимательство', '/predprinimatelstvo'), "+
				"('262', '24', 'Управление бизнесом', '/upravlenie-biznesom'), "+
				"('270', '26', 'Другое', '/drugoe'), "+
				"('271', '26', 'Комплектующие и аксессуары', '/komplektuyushchie-i-aksessuary'), "+
				"('272', '26', 'Мобильные телефоны', '/mobilnye-telefony'), "+
				"('273', '26', 'Офисная техника', '/ofisnaya-tehnika'), "+
				"('274', '26', 'Ремонт и сервис', '/remont-i-servis'), "+
				"('275', '26', 'Фото- и видеотехника', '/foto-i-videotehnika'), "+
				"('276', '26', 'Электроника', '/elektronika'), "+
				"('277', '27', 'Авиация и космос', '/aviaciya-i-kosmos'), "+
				"('278', '27', 'Биотехнологии', '/biotehnologii'), "+
				"('279', '27', 'Гуманитарные науки', '/gumanitarnye-nauki'), "+
				"('280', '27', 'Другое', '/drugoe-12'), "+
				"('281', '27', 'Естественные науки', '/estestvennye-nauki'), "+
				"('282', '27', 'Лингвистика', '/lingvistika'), "+
				"('283', '27', 'Математика', '/matematika'), "+
				"('284', '28', 'Аренда', '/arenda'), "+
				"('285', '28', 'Другое', '/drugoe-13'), "+
				"('286', '28', 'Земельные участки', '/zemelnye-uchastki'), "+
				"('287', '28', 'Инвестирование', '/investirovanie'), "+
				"('288', '28', 'Ипотека', '/ipoteka'), "+
				"('289', '28', 'Коммерческая недвижимость', '/kommercheskaya-nedvizhimost'), "+
				"('290', '28', 'Покупка и продажа', '/pokupka-i-prodazha-0'), "+
				"('291', '29', 'Как встречать', '/kak-vstrechat'), "+
				"('292', '29', 'Новый год с детьми', '/novogodnie-kanikuly'), "+
				"('293', '29', 'Подарки', '/podarki-0'), "+
				"('294', '29', 'Стол, елка, атрибуты', '/novogodniy-stol'), "+
				"('295', '29', 'Традиции и обычаи', '/tradicii-i-obychai');";

		// Unlike onCreate, this method opens the database itself, so onCreate has already built
		// the tables by the time the inserts run. Categories go first; if that execSQL throws, for
		// example because the rows already exist, the subcategory insert is never reached. The
		// exception then propagates, so true comes back only after both statements succeed.
		final SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(CREATE_DB_DATA_CATEGORY);
		db.execSQL(CREATE_DB_DATA_SUBCATEGORY);
		return true;
	}
	
	/*
	 * Добавляем поле при обновлении
	 * */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		

		// SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given. DEFAULT 0
		// also fills the existing id 1 row with 0, the same value a fresh onCreate gives.
		final String CREATE_COLUMN_SETTINGS_MENU = "ALTER TABLE settings ADD COLUMN is_show_menu integer NOT NULL DEFAULT 0;";
		// A settings table made by the current onCreate already has the column.
		Cursor c = db.rawQuery("SELECT * FROM settings LIMIT 0", null);
		// The LIMIT 0 query returns no rows, but its cursor still carries the column names, and
		// getColumnIndex gives -1 for a name that is not there. The ALTER therefore runs only
		// while the column is absent; adding it a second time would fail with a duplicate column
		// error.
		if (c.getColumnIndex("is_show_menu") == -1)
			db.execSQL(CREATE_COLUMN_SETTINGS_MENU);
		c.close();

		// Neither oldVersion nor newVersion is read, so this same column check runs for every
		// upgrade path up to version 3.
		Log.i("UPDATE DB", "UPDATE DONE");
		
	}
	
	/*
	 * Проверяем в первый раз запускается приложение или нет
	 * */
    public boolean isFirstStart(){
    	// Returns true while the category table has no rows, that is, before fillTableData or
    	// insertCategory has added anything. A single row is enough to make it false.
    	boolean i = true;
		// The first getWritableDatabase call also runs onCreate or onUpgrade when needed, so this
		// check works on a file that does not exist yet.
		SQLiteDatabase db = this.getWritableDatabase();
	    Cursor c = db.rawQuery("SELECT * FROM category", null);
	    // getCount counts every row of the full SELECT, which is 28 after fillTableData has run.
	    if(c.getCount()>0) i = false;
	    c.close();
    	return i;
    } 
    
    /*
     * Добавляем категории 
     * */
	public void insertCategory(ContentValues values){
		final SQLiteDatabase db = this.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 instead of throwing on a conflict
		// such as a duplicate id. This method returns nothing, so that result does not reach the
		// caller.
		db.insert("category", null, values);
	}
	
	/*
    * Добавляем подкатегории
    * */
	public void insertSubCategory(ContentValues values){	
		final SQLiteDatabase db = this.getWritableDatabase();
		// Works like insertCategory, for the subcategory table. The values should hold id,
		// id_category, name and url, because all four columns are NOT NULL.
		db.insert("subcategory", null, values);
	}

	/*
	 * Получить все категории
	 * */
	public HashMap<String, String> getAllCategories(){
		// create and init categories array
		HashMap<String, String> categoriesList = new HashMap<String, String>();

		Cursor c;
	    final SQLiteDatabase db = this.getWritableDatabase();
	    // The url column position is looked up again for each table because the positions differ.
	    // In category, url is at index 2 after id and name; in subcategory it is at index 3 after
	    // id, id_category and name.
	    int _url;

	    // load categories
	    c = db.rawQuery("SELECT * FROM category", null);
	    // On an empty table moveToFirst returns false, so the column lookup and the loop are
	    // skipped and no category keys are added.
	    if (c.moveToFirst()) {
	    	_url = c.getColumnIndex("url");
	    	do {
	    		//put in category array
	    		categoriesList.put(c.getString(_url), "category");
	    	}while (c.moveToNext());
	    }
	    // The first cursor is closed before c is reassigned to the subcategory query, so that
	    // cursor is not left open.
	    c.close();

		// load subcategories
		c = db.rawQuery("SELECT * FROM subcategory", null);
		// Subcategories load second, so if a url ever matched a category url, the map would keep
		// "subcategory" for it. In the shown data the urls stay distinct; for example, "/avto" is
		// a category and "/avto/drugoe" is a subcategory.
		if (c.moveToFirst()) {
			_url = c.getColumnIndex("url");
			do {
				//put in category array
				categoriesList.put(c.getString(_url), "subcategory");
			}while(c.moveToNext());
		}
		c.close();
	    
	    // The result maps each url path to the table it came from. For example, "/avto" maps to
	    // "category" and "/basketbol" maps to "subcategory". A path in neither table has no key,
	    // so get returns null for it.
	    return categoriesList;
	}

	
	/*
	 * Добавляем в избранное или удаляем из избранного
	 * */
	 public void addToFavorites(boolean state, String url, String name, String color, String data){
		 final SQLiteDatabase db = this.getWritableDatabase();
		 // With state true, a new row is inserted even when the url is already stored, so that url
		 // then has more than one row. With state false, every row with that url is deleted.
		 if(state){ // add
		    	ContentValues values = new ContentValues();
		    	values.put("url", url);
		    	values.put("name",name);
		    	values.put("color",color);
		    	values.put("data",data);
				db.insert("favorites", null, values);
		 } else { // delete		 
		    	final String DELETE_FAVORITES = "DELETE FROM favorites WHERE url = ?";
		        // The url is bound as a ? argument. String.valueOf(Object) turns a null url into
		        // the four-letter text "null", which is then matched like any other value.
		        db.execSQL(DELETE_FAVORITES, new Object[]{String.valueOf(url)});
		 }
	 }
	 
	 /*
	  * Проверяем явлется ли полученный элемент избранным или нет
	  * */
	 public HashMap<String, String> getIsFavorites(String url){
		 final SQLiteDatabase db = this.getWritableDatabase();
		 HashMap<String, String> result = new HashMap<String, String>();
		 // This is the default answer. With no matching row the map holds only state "false" and
		 // no data key, so a get of "data" returns null.
		 result.put("state", "false");
	     final Cursor c = db.rawQuery("SELECT * FROM favorites WHERE url = ?", new String[]{String.valueOf(url)});
		 
	     if(c.moveToFirst()){
	    	 int _data = c.getColumnIndex("data");
	    	 do{
	    		// A new map is built for each row. When the url appears in several rows, only the
	    		// last row the cursor returns sets the data value.
	    		result = new HashMap<String, String>();
	    		result.put("state", "true");
	    		result.put("data", c.getString(_data));
	    	 }while (c.moveToNext());
	     }
	     c.close();
		 
		 return result; 
	 }
	 
	 
	 /*
	  * Выводим все избранное
	  * */
	 public ArrayList<HashMap<String, String>> getFavorites(){
		 // Each entry carries name, color and url. The data column is not read here, so it is
		 // available only through getIsFavorites.
		 final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	     // The query has no ORDER BY, so the list comes back in whatever order SQLite returns. An
	     // empty table gives an empty list, not null.
	     final Cursor c = this.getWritableDatabase().rawQuery("SELECT * FROM favorites", null);
				
		 
	     if(c.moveToFirst()){
	    	 // The column indexes are resolved once, before the loop, because every row of the
	    	 // same cursor shares them.
	    	 final int _name = c.getColumnIndex("name");
	    	 final int _color = c.getColumnIndex("color");
	    	 final int _url = c.getColumnIndex("url");
	    	 do{
	    		 HashMap<String, String> fv = new HashMap<String, String>();
				 fv.put("name", c.getString(_name));
				 fv.put("color", c.getString(_color));
			     fv.put("url", c.getString(_url));
			     list.add(fv);
	    	 }while (c.moveToNext());
	     }
	     c.close();
		 
		 return list; 
	 }
	 
	 
	 /*
	  * Выводим настройки
	  * */
	 public HashMap<String, String> getSettings(){
		 final SQLiteDatabase db = this.getWritableDatabase();
		 // The map starts empty instead of holding defaults. If the id 1 row is missing, callers
		 // get a map without is_review or is_show_menu keys.
		 HashMap<String, String> result = new HashMap<String, String>();
		 final Cursor c = db.rawQuery("SELECT * FROM settings WHERE id = 1", null);
		 
		 if(c.moveToFirst()){
	    	 final int _is_review = c.getColumnIndex("is_review");
			 final int _is_show_menu = c.getColumnIndex("is_show_menu");
	    	 do{
	    		 result = new HashMap<String, String>();
	    		 // getString on the INTEGER columns returns their text form. A new install
	    		 // therefore yields is_review "0" and is_show_menu "0", and values of "1" appear
	    		 // after setIsReview or setIsShowMenu.
	    		 result.put("is_review", c.getString(_is_review));
				 result.put("is_show_menu", c.getString(_is_show_menu));
	    	 }while (c.moveToNext());
	     }
	     c.close();
		 return result; 		 
	 }

	 /**
	  * Отмечаем пользователя что он уже поставил оценку
	  */
	 public void setIsReview(){
		 final SQLiteDatabase db = this.getWritableDatabase();
		 ContentValues values = new ContentValues();
		 values.put("is_review", 1);
		 // Only the row with id 1 changes. If that row is missing, the update touches zero rows
		 // and nothing is inserted. No method here sets is_review back to 0.
		 db.update("settings", values, "id = 1", null);
	}

	/**
	 * set state of show menu
	 * 0 - not show menu
	 * 1 - show menu
	 */
	public void setIsShowMenu(){
		final SQLiteDatabase db = this.getWritableDatabase();
		final ContentValues values = new ContentValues();
		// Takes no argument and writes 1, the show-menu value. Like setIsReview, it updates only
		// the id 1 row and never creates it.
		values.put("is_show_menu", 1);
		db.update("settings", values, "id = 1", null);
	}
}
