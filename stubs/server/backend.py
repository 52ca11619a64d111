# Stand-in for the app's booking backend (App.MOBILE_WEBSERVICE = /mobile/<name>, App.SITE_URL =
# /<path>) and for the SMS gateway it sends verification codes through (GET /sms/outbox lists the
# messages sent, newest last). Written from the app's callers and models: answers are computed from
# the request and kept in memory (users, codes, cards, favourites, credits, promos, quotes, trips).
# Signed calls carry the signature that app_init gave, in the header whose name ends in _SIGNATURE.
# Errors come back with HTTP 200 and both forms the app reads: status false with error_code and
# error_description, and code with msg / message.
import email.parser
import email.policy
import hashlib
import itertools
import json
import math
import os
import random
import re
import secrets
import struct
import threading
import time
import zlib
from urllib.parse import parse_qs

# Covered area: every booking and driver lies within COVERAGE_KM of this centre, New York City,
# the region of the places in places.json (the Google stand-in's data); Philadelphia is outside.
COVERAGE_CENTRE = (40.7128, -74.0060)
COVERAGE_KM = 100
AVERAGE_SPEED_KMH = 30  # as the Google stand-in's directions
# A booked trip goes accepted, arrived, pickedUp, droppedOff (and a cancelled one canceled), one stage each.
STAGE_SECONDS = float(os.environ.get('TRIP_STAGE_SECONDS', '15'))
DRIVER_NEAR_KM = 2
DRIVER_CELL_DEGREES = 0.01  # the map is cut into cells of about 1 km, each with one or two cars
DRIVER_LAP_SECONDS = 600  # each car drives round a small loop in its cell
MINIMUM_FARE = 10.0
AIRPORT_FEE = 5.0

# (id, category, name, make, model, passengers, luggage, base fare, per mile, per minute)
VEHICLES = [
    ('11', 'Start', 'Sedan', 'Toyota', 'Camry', 3, 2, 3.0, 2.0, 0.35),
    ('12', 'Start', 'Hybrid', 'Toyota', 'Prius', 3, 2, 2.5, 2.1, 0.30),
    ('21', 'Class', 'Luxury Sedan', 'Lincoln', 'Continental', 3, 3, 8.0, 3.2, 0.50),
    ('22', 'Class', 'Executive Sedan', 'Mercedes-Benz', 'E-Class', 3, 3, 9.0, 3.0, 0.55),
    ('31', 'Extension', 'SUV', 'Chevrolet', 'Suburban', 6, 6, 12.0, 3.8, 0.60),
    ('32', 'Extension', 'Van', 'Ford', 'Transit', 10, 10, 14.0, 3.5, 0.60),
]
CATEGORY_ETA_SECONDS = {'Start': 0, 'Class': 120, 'Extension': 240}
DRIVERS = [('Michael Brown', '5550100101'), ('Sofia Garcia', '5550100102'), ('James Lee', '5550100103')]
AIRLINES = [('American Airlines', 'AA'), ('Delta Air Lines', 'DL'), ('United Airlines', 'UA'),
            ('JetBlue Airways', 'B6'), ('Southwest Airlines', 'WN'), ('Alaska Airlines', 'AS'),
            ('Spirit Airlines', 'NK'), ('Air Canada', 'AC'), ('British Airways', 'BA'),
            ('Lufthansa', 'LH'), ('Air France', 'AF'), ('Emirates', 'EK')]
AIRPORT_CODES = {'John F. Kennedy International Airport': 'JFK', 'LaGuardia Airport': 'LGA',
                 'Newark Liberty International Airport': 'EWR', 'Philadelphia International Airport': 'PHL'}
CREDIT_CODES = {'RIDE5': '5.00', 'RIDE10': '10.00'}

# Seed: the demo rider signs in with +1 5551234567 (the code arrives in the outbox).
DEMO_USER = {'user_id': 1, 'first_name': 'Demo Rider', 'email': 'demo@example.com', 'phone': '5551234567',
             'country_id': '218', 'country_code': '1', 'password': 'demo1234'}
DEMO_CARD = {'card_name': 'Demo Rider', 'card_number': '4242424242424242', 'card_cvv': '123',
             'card_zip_code': '10001', 'card_type': 'visa', 'card_exp': '12/2030', 'card_primary': '1'}
PROMOS = {'NYC10': {'discount': 10.0, 'end': '2030-12-31', 'number_used': 0, 'max_uses': 100, 'owner': 1},
          'SPRING5': {'discount': 5.0, 'end': '2020-05-31', 'number_used': 0, 'max_uses': 100, 'owner': None}}
# Two past trips of the demo rider: (days ago, pickup, destination, vehicle id, fare)
DEMO_TRIPS = [(3, ('Times Square, New York, NY 10036, USA', 40.758, -73.9855),
               ('John F. Kennedy International Airport, Queens, NY 11430, USA', 40.6413, -73.7781), '11', 42.5),
              (1, ('Grand Central Terminal, 89 E 42nd St, New York, NY 10017, USA', 40.7527, -73.9772),
               ('Brooklyn, NY, USA', 40.6782, -73.9442), '21', 31.75)]

LOCK = threading.RLock()
IDS = itertools.count(2)
USERS, CODES, VERIFIED, SIGNATURES, OUTBOX = {}, {}, set(), {}, []
CARDS, FAVORITES, CREDITS, QUOTES, TRIPS, ICONS, PNGS = {}, {}, {}, {}, {}, {}, {}


class Refusal(Exception):
    def __init__(self, code, text):
        Exception.__init__(self, text)
        self.code, self.text = code, text


def refusal_json(code, text):
    return {'status': False, 'error_code': code, 'error_description': text, 'code': code, 'msg': text,
            'message': text}


# ---- geometry ----

def km_between(a, b):
    lat1, lng1, lat2, lng2 = [math.radians(v) for v in (a[0], a[1], b[0], b[1])]
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 2 * 6371 * math.asin(math.sqrt(h))


def heading(a, b):
    """Compass heading from a to b in degrees, 0 north, 90 east."""
    north, east = b[0] - a[0], (b[1] - a[1]) * math.cos(math.radians(a[0]))
    return math.degrees(math.atan2(east, north)) if north or east else 0.0


def direction(degrees):
    # The app turns the car icon by -180 * direction degrees, so a heading h is sent as -h / 180.
    return round(-degrees / 180.0, 4)


def between(a, b, f):
    return a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f


def covered(point):
    return km_between(point, COVERAGE_CENTRE) <= COVERAGE_KM


def seconds_to_drive(km):
    return km / AVERAGE_SPEED_KMH * 3600


# ---- requests ----

def parse_body(body, content_type):
    content_type = (content_type or '').lower()
    if content_type.startswith('multipart/'):
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + content_type.encode() + b'\r\n\r\n' + body)
        fields = {}
        for part in message.iter_parts():
            data = part.get_payload(decode=True) or b''
            fields[part.get_param('name', header='content-disposition')] = data if part.get_filename() else data.decode('utf-8')
        return fields
    text = body.decode('utf-8') if body else ''
    if 'x-www-form-urlencoded' in content_type:
        return {key: values[0] for key, values in parse_qs(text, keep_blank_values=True).items()}
    try:
        fields = json.loads(text) if text.strip() else {}
        return fields if isinstance(fields, dict) else {}
    except ValueError:
        return {}


def text(fields, name):
    value = fields.get(name)
    return '' if value is None else str(value).strip()


def number(fields, name):
    try:
        return float(text(fields, name).replace(',', ''))
    except ValueError:
        raise Refusal('invalid_' + name, 'Please send a valid %s.' % name)


def digits(value):
    return re.sub(r'\D', '', str(value))


def site(headers):
    return 'http://%s/' % (headers.get('Host') or 'localhost:8808')


def client_brand(fields):
    """The app prefixes some field names with its brand (<brand>_user_id, <brand>_api_key)."""
    for name in fields:
        if name.endswith('_user_id'):
            return name[:-len('_user_id')]
    return 'taxi'


def category_label(brand, category):
    # The app keeps the cheapest vehicle of each category, picked by a label made of the brand
    # prefix it sends, in two capitalised halves, and the category: 'acmeways' gives 'AcmeWays Start'.
    half = len(brand) // 2
    return brand[:half].capitalize() + brand[half:].capitalize() + ' ' + category


def signed(headers):
    return any(name.lower().endswith('_signature') and value in SIGNATURES for name, value in headers.items())


def find_user(fields):
    try:
        return USERS.get(int(text(fields, 'user_id')))
    except ValueError:
        return None


def need_user(fields):
    user = find_user(fields)
    if user is None:
        raise Refusal('unknown_user', 'This account was not found. Please sign in again.')
    return user


def user_by_phone(country_code, phone):
    for user in USERS.values():
        if user['country_code'] == country_code and digits(user['phone']) == digits(phone):
            return user
    return None


def user_json(user):
    return {key: user[key] for key in ('user_id', 'first_name', 'last_name', 'icon', 'user_group', 'email',
                                       'phone', 'country_id', 'country_code', 'e_type', 'e_id')}


# ---- account ----

def app_init(fields, headers):
    # With a user id the device is recorded for that account, which must exist.
    if text(fields, 'user_id'):
        need_user(fields)['devices'][text(fields, 'device_token')] = text(fields, 'device_type')
    signature = secrets.token_hex(16)
    SIGNATURES[signature] = time.time()
    return {'status': True, 'signature': signature}


def send_code(country_code, phone):
    if len(digits(phone)) < 5:
        raise Refusal('invalid_phone', 'Please enter a valid phone number.')
    code = '%04d' % secrets.randbelow(10000)
    CODES[(country_code, digits(phone))] = code
    OUTBOX.append({'phone': '+%s%s' % (country_code, digits(phone)), 'code': code,
                   'text': 'Your verification code is %s' % code})
    return {'status': True, 'message': 'A verification code has been sent.'}


def check_code(fields):
    key = (text(fields, 'country_code'), digits(text(fields, 'phone')))
    if not text(fields, 'code') or CODES.get(key) != text(fields, 'code'):
        raise Refusal('invalid_code', 'The verification code is not correct.')
    del CODES[key]
    return key


def sign_in(fields, headers):
    user = user_by_phone(text(fields, 'country_code'), text(fields, 'phone'))
    if user is None:
        raise Refusal('phone_not_registered', 'This phone number is not registered. Please sign up.')
    if 'code' not in fields:
        return send_code(user['country_code'], user['phone'])
    check_code(fields)
    if text(fields, 'device_token'):
        user['devices'][text(fields, 'device_token')] = text(fields, 'device_type')
    return {'status': True, 'data': user_json(user)}


def send_signup_code(fields, headers):
    if user_by_phone(text(fields, 'country_code'), text(fields, 'phone')):
        raise Refusal('phone_registered', 'This phone number is already registered. Please sign in.')
    return send_code(text(fields, 'country_code'), text(fields, 'phone'))


def verify(fields, headers):
    if user_by_phone(text(fields, 'country_code'), text(fields, 'phone')):
        raise Refusal('phone_registered', 'This phone number is already registered. Please sign in.')
    VERIFIED.add(check_code(fields))
    return {'status': True}


def sign_up(fields, headers):
    key = (text(fields, 'country_code'), digits(text(fields, 'phone')))
    if user_by_phone(*key):
        raise Refusal('phone_registered', 'This phone number is already registered. Please sign in.')
    if key not in VERIFIED:
        raise Refusal('phone_not_verified', 'Please verify your phone number first.')
    if not text(fields, 'fullname') or '@' not in text(fields, 'email'):
        raise Refusal('invalid_details', 'Please enter your name and a valid email address.')
    external = fields.get('external') if isinstance(fields.get('external'), dict) else {}
    VERIFIED.discard(key)
    return {'status': True, 'data': user_json(add_user({
        'first_name': text(fields, 'fullname'), 'email': text(fields, 'email'), 'phone': text(fields, 'phone'),
        'country_id': text(fields, 'country_id'), 'country_code': key[0], 'password': text(fields, 'password'),
        'e_type': text(external, 'type'), 'e_id': text(external, 'id'),
        'devices': {text(fields, 'device_token'): text(fields, 'device_type')}}))}


def add_user(values):
    user = {'user_id': next(IDS), 'last_name': '', 'icon': '', 'user_group': 'passenger', 'e_type': '', 'e_id': '',
            'devices': {}, 'noty': {'newsletter': 1, 'app_alert': 1, 'offers': 0}}
    user.update(values)
    USERS[user['user_id']] = user
    return user


def sign_out(fields, headers):
    user = find_user(fields)
    if user is not None:
        user['devices'].pop(text(fields, 'device_token'), None)
    return {'status': True}


def update_account(fields, headers):
    user = need_user(fields)
    other = user_by_phone(text(fields, 'country_code'), text(fields, 'phone'))
    if other is not None and other is not user:
        raise Refusal('phone_registered', 'This phone number belongs to another account.')
    if not text(fields, 'first_name') or '@' not in text(fields, 'email') or len(digits(text(fields, 'phone'))) < 5:
        raise Refusal('invalid_details', 'Please enter your name, a valid email address and phone number.')
    for name in ('first_name', 'last_name', 'email', 'phone', 'country_code', 'country_id', 'password'):
        if name in fields:
            user[name] = text(fields, name)
    if isinstance(fields.get('user_icon'), bytes) and fields['user_icon']:
        ICONS[user['user_id']] = fields['user_icon']
        user['icon'] = '%sicons/%d.png?v=%d' % (site(headers), user['user_id'], next(IDS))
    return {'status': True, 'data': user_json(user)}


def get_noty(fields, headers):
    return {'status': True, 'data': dict(need_user(fields)['noty'])}


def save_noty(fields, headers):
    user = need_user(fields)
    for field, name in (('newsletter', 'newsletter'), ('alert', 'app_alert'), ('offer', 'offers')):
        user['noty'][name] = 1 if text(fields, field) == '1' else 0
    return {'status': True, 'data': dict(user['noty'])}


# ---- cards, favourites, credits, promos ----

def card_json(card):
    return {key: card[key] for key in ('card_id', 'card_name', 'card_number', 'card_cvv', 'card_zip_code',
                                       'card_type', 'card_exp', 'card_primary')}


def user_cards(user):
    return [card for card in CARDS.values() if card['user_id'] == user['user_id']]


def keep_one_primary(user, primary=None):
    cards = user_cards(user)
    if primary is None and cards and not any(card['card_primary'] == '1' for card in cards):
        primary = cards[0]
    for card in cards:
        if primary is not None:
            card['card_primary'] = '1' if card is primary else '0'


def get_card(fields, headers):
    return {'status': True, 'data': {str(card['card_id']): card_json(card) for card in user_cards(need_user(fields))}}


def save_card(fields, headers, card=None):
    user = need_user(fields)
    if not 12 <= len(digits(text(fields, 'card_number'))) <= 19 or len(digits(text(fields, 'card_exp'))) != 6:
        raise Refusal('invalid_card', 'Please check the card number and expiry date.')
    if card is None:
        card_id = next(IDS)
        card = CARDS[card_id] = {'user_id': user['user_id'], 'card_id': card_id}
    for name in ('card_name', 'card_number', 'card_cvv', 'card_zip_code', 'card_type', 'card_exp'):
        card[name] = text(fields, name)
    card['card_primary'] = '1' if text(fields, 'card_primary') == '1' else '0'
    keep_one_primary(user, card if card['card_primary'] == '1' else None)
    return {'status': True, 'data': card_json(card)}


def users_card(fields):
    card = CARDS.get(int(digits(text(fields, 'card_id')) or 0))
    if card is None or card['user_id'] != need_user(fields)['user_id']:
        raise Refusal('card_not_found', 'This card was not found.')
    return card


def update_card(fields, headers):
    return save_card(fields, headers, users_card(fields))


def delete_card(fields, headers):
    card = users_card(fields)
    del CARDS[card['card_id']]
    keep_one_primary(USERS[card['user_id']])
    return {'status': True}


def favorites_json(user):
    return [{'id': str(fav_id), 'favorite_name': fav['favorite_name'], 'favorite_address': fav['favorite_address'],
             'lat': fav['lat'], 'lng': fav['lng']}
            for fav_id, fav in FAVORITES.items() if fav['user_id'] == user['user_id']]


def get_favorite(fields, headers):
    return {'status': True, 'data': favorites_json(need_user(fields))}


def update_favorite(fields, headers):
    user = need_user(fields)
    name = 'home' if text(fields, 'favorite_name') == 'home' else 'work'
    fav_id = next((i for i, fav in FAVORITES.items() if fav['user_id'] == user['user_id']
                   and (str(i) == text(fields, 'favorite_id') or fav['favorite_name'] == name)), None)
    FAVORITES[fav_id or next(IDS)] = {'user_id': user['user_id'], 'favorite_name': name,
                                      'favorite_address': text(fields, 'favorite_address'),
                                      'lat': number(fields, 'lat'), 'lng': number(fields, 'lng')}
    return {'status': True, 'data': favorites_json(user)}


def user_credits(user):
    return [credit for credit in CREDITS.values() if credit['user_id'] == user['user_id'] and credit['balance'] > 0]


def credit_json(credit):
    return {'passenger_credit_code_id': credit['id'], 'credit_code': credit['code'],
            'credit_value': credit['value'], 'credit_balance': '%.2f' % credit['balance']}


def get_credit(fields, headers):
    return {'status': True, 'data': [credit_json(credit) for credit in user_credits(need_user(fields))]}


def add_credit(fields, headers):
    user = need_user(fields)
    code = text(fields, 'credit_code').upper()
    if code not in CREDIT_CODES:
        raise Refusal('invalid_credit_code', 'This credit code is not valid.')
    if any(c['code'] == code and c['user_id'] == user['user_id'] for c in CREDITS.values()):
        raise Refusal('credit_code_used', 'This credit code has already been added.')
    credit_id = next(IDS)
    CREDITS[credit_id] = {'id': credit_id, 'user_id': user['user_id'], 'code': code,
                          'value': CREDIT_CODES[code], 'balance': float(CREDIT_CODES[code])}
    return {'status': True, 'data': credit_json(CREDITS[credit_id])}


def users_credit(fields):
    credit = CREDITS.get(int(digits(text(fields, 'passenger_credit_code_id')) or 0))
    if credit is None or credit['user_id'] != need_user(fields)['user_id'] or credit['balance'] <= 0:
        raise Refusal('credit_not_found', 'This credit is not available.')
    return credit


def view_credit(fields, headers):
    credit = users_credit(fields)
    fare = number(fields, 'fare_amount')
    return {'status': True, 'data': credit_json(credit), 'discount': min(credit['balance'], fare)}


def apply_credit(fields, headers):
    credit = users_credit(fields)
    credit['balance'] = round(credit['balance'] - min(credit['balance'], number(fields, 'fare_amount')), 2)
    return {'status': True, 'passenger_credit_code': credit['code'], 'credit_balance': '%.2f' % credit['balance']}


def valid_promo(code):
    promo = PROMOS.get(code.upper())
    if promo is None:
        raise Refusal('invalid_promo_code', 'Promo code is either expired, used or incorrect.')
    if promo['end'] < time.strftime('%Y-%m-%d') or promo['number_used'] >= promo['max_uses']:
        raise Refusal('promo_code_expired', 'This promo code has expired.')
    return promo


def apply_promocode(fields, headers):
    fare = number(fields, 'fare_price')
    try:
        promo = valid_promo(text(fields, 'promo_code'))
    except Refusal as refusal:
        return dict(refusal_json(refusal.code, refusal.text), status='fail')
    return {'status': 'success', 'discount': min(promo['discount'], fare), 'promo_code': text(fields, 'promo_code')}


def get_promo(fields, headers):
    user = need_user(fields)
    owned = {code: {'code': code, 'discount': '%.2f' % promo['discount'], 'number_used': str(promo['number_used']),
                    'end': promo['end']} for code, promo in PROMOS.items() if promo['owner'] == user['user_id']}
    if not owned:
        raise Refusal('no_promo', 'No Promo Codes Found.')
    return {'status': True, 'data': owned}


# ---- drivers, fares, bookings, trips ----

def drivers_near(point, now):
    """Cars of the cells round the point within DRIVER_NEAR_KM, nearest first. Each cell's cars
    come from a generator seeded with the cell, so a place keeps its cars; they move with time."""
    if not covered(point):
        return []
    row, column = int(math.floor(point[0] / DRIVER_CELL_DEGREES)), int(math.floor(point[1] / DRIVER_CELL_DEGREES))
    found = []
    for cell in [(row + i, column + j) for i in (-1, 0, 1) for j in (-1, 0, 1)]:
        rand = random.Random('%d,%d' % cell)
        for _ in range(rand.randint(1, 2)):
            centre = ((cell[0] + rand.random()) * DRIVER_CELL_DEGREES, (cell[1] + rand.random()) * DRIVER_CELL_DEGREES)
            angle = rand.random() * 2 * math.pi + now * 2 * math.pi / DRIVER_LAP_SECONDS
            car = (centre[0] + 0.002 * math.cos(angle), centre[1] + 0.002 * math.sin(angle))
            km = km_between(point, car)
            if km <= DRIVER_NEAR_KM:
                found.append((km, {'lat': round(car[0], 6), 'lng': round(car[1], 6),
                                   'eta_seconds': int(60 + seconds_to_drive(km)),
                                   'driver_direction': direction(math.degrees(math.atan2(math.cos(angle), -math.sin(angle))))}))
    return [driver for km, driver in sorted(found, key=lambda item: item[0])]


def update_driver(fields, headers):
    return {'status': True, 'data': drivers_near((number(fields, 'lat'), number(fields, 'lng')), time.time())}


def booking_search(fields, headers):
    brand = client_brand(fields)
    pickup = number(fields, 'lat_from'), number(fields, 'long_from')
    destination = number(fields, 'lat_to'), number(fields, 'long_to')
    km = km_between(pickup, destination)
    miles, minutes = km * 0.621371, seconds_to_drive(km) / 60
    airport = text(fields, 'is_pickup_airport') == '1'
    request_id = 'R%d' % next(IDS)
    answer = {'status': True, 'request_time': time.strftime('%Y-%m-%d %H:%M:%S'), 'currency': 'USD', 'key': request_id,
              'pickup_address': text(fields, 'pickup_address'), 'destination_address': text(fields, 'destination_address'),
              'pickup_time': text(fields, 'trip_date'), 'miles': '%.2f' % miles, 'estimate_travel_time': '%d' % round(minutes),
              'lat_from': text(fields, 'lat_from'), 'long_from': text(fields, 'long_from'), 'lat_to': text(fields, 'lat_to'),
              'long_to': text(fields, 'long_to'), 'is_pickup_airport': '1' if airport else '0', 'response_deeplink': '',
              'message': '', 'data': []}
    if not (covered(pickup) and covered(destination)):
        answer.update(message='Selected Address is not within our coverage.', total_vehicles='0')
        return answer
    nearest = drivers_near(pickup, time.time())
    eta = nearest[0]['eta_seconds'] if nearest else 600
    quote = QUOTES[request_id] = {'user_id': text(fields, brand + '_user_id'), 'totals': {}}
    for vehicle_id, category, name, make, model, passengers, luggage, base, per_mile, per_minute in VEHICLES:
        total = max(MINIMUM_FARE, base + per_mile * miles + per_minute * minutes) + (AIRPORT_FEE if airport else 0)
        quote['totals'][vehicle_id] = round(total, 2)
        answer['data'].append({
            'provider_name': 'Local Fleet', 'provider_booking_phone': '5550100100', 'rate_type': 'point_to_point',
            'rate_price_type': 'fixed', 'rate_vehicle_category': category, 'rate_vehicle_name': name,
            'rate_vehicle_id': vehicle_id, 'rate_vehicle_leadtime': '0',
            'rate_vehicle_image_url': '%simages/vehicle_%s.png' % (site(headers), category.lower()),
            'rate_vehicle_max_passenger': str(passengers), 'rate_vehicle_max_luggage': str(luggage),
            'rate_airport_fee': '%.2f' % (AIRPORT_FEE if airport else 0), 'rate_meet_and_greet': '0.00',
            'rate_preferred_gratuity': '0.00', 'rate_fuel_surcharge': '0.00', 'rate_off_hours_surcharge': '0.00',
            'rate_total': '%.2f' % total, 'rate_eta_seconds': str(eta + CATEGORY_ETA_SECONDS[category]),
            'rate_%s_category' % brand: category_label(brand, category), 'rate_meet_greet_message': '',
            'rate_curb_side_message': '', 'airport_pickup_type': 'curbside' if airport else '',
            'rate_request_id': request_id})
    answer['total_vehicles'] = str(len(answer['data']))
    return answer


def booking_placement(fields, headers):
    user = need_user(fields)
    quote = QUOTES.get(text(fields, 'request_id'))
    if quote is None or quote['user_id'] != str(user['user_id']) or text(fields, 'vehicle_fleet_id') not in quote['totals']:
        raise Refusal('quote_not_found', 'This fare is no longer available. Please search again.')
    card = next((c for c in user_cards(user) if c['card_number'] == text(fields, 'card_number')
                 and c['card_cvv'] == text(fields, 'card_cvv')
                 and digits(c['card_exp']) == digits(text(fields, 'exp_date'))), None)
    if card is None:
        raise Refusal('card_declined', 'The card was declined. Please check your payment method.')
    if text(fields, 'is_pickup_airport') == '1' and not (text(fields, 'flight_code') and text(fields, 'flight_info')):
        raise Refusal('flight_required', 'Please enter flight information.')
    try:
        pickup_time = time.mktime(time.strptime(text(fields, 'pickup_time'), '%Y-%m-%d %H:%M:%S'))
    except ValueError:
        raise Refusal('invalid_pickup_time', 'Please choose a valid pickup time.')
    total, sent = quote['totals'][text(fields, 'vehicle_fleet_id')], number(fields, 'fare')
    promo, discount = None, 0.0
    if text(fields, 'promo_code'):
        promo = valid_promo(text(fields, 'promo_code'))
        discount, expected = min(promo['discount'], total), total
    elif text(fields, 'credit_code'):
        credit = next((c for c in user_credits(user) if c['code'] == text(fields, 'credit_code').upper()), None)
        if credit is None:
            raise Refusal('credit_not_found', 'This credit is not available.')
        expected = max(total - credit['balance'], 1)
    else:
        expected = total
    if abs(sent - expected) > 0.05:
        raise Refusal('fare_mismatch', 'The fare has changed. Please search again.')
    if promo is not None:
        promo['number_used'] += 1
    del QUOTES[text(fields, 'request_id')]
    trip = add_trip(user, card, text(fields, 'vehicle_fleet_id'), max(sent - discount, 1), text(fields, 'pickup_time'),
                    time.time() if text(fields, 'asap') == '1' else pickup_time - STAGE_SECONDS,
                    (text(fields, 'pickup_address'), number(fields, 'lat_from'), number(fields, 'long_from')),
                    (text(fields, 'destination_address'), number(fields, 'lat_to'), number(fields, 'long_to')))
    return {'status': True, 'voucher_no': trip['voucher_no'], 'message': 'Your booking is confirmed.',
            'data': history_json(trip, time.time(), site(headers))}


def add_trip(user, card, vehicle_id, fare, trip_date, start, pickup, destination):
    voucher = 1000 + next(IDS)
    vehicle = next(v for v in VEHICLES if v[0] == vehicle_id)
    rand = random.Random(voucher)
    angle = rand.random() * 2 * math.pi  # the driver sets off about 1.5 km from the pickup
    trip = TRIPS[voucher] = {
        'voucher_no': voucher, 'user_id': user['user_id'], 'pickup': pickup[0], 'pickup_point': pickup[1:],
        'destination': destination[0], 'destination_point': destination[1:], 'fare_price': '%.2f' % fare,
        'trip_date': trip_date, 'start': start, 'cancelled': False, 'driver': DRIVERS[voucher % len(DRIVERS)],
        'driver_from': (pickup[1] + 0.0135 * math.cos(angle),
                        pickup[2] + 0.0135 * math.sin(angle) / math.cos(math.radians(pickup[1]))),
        'category': vehicle[1], 'make': vehicle[3], 'model': vehicle[4], 'plate': 'T%04dC' % rand.randint(0, 9999),
        'card_type': card['card_type'], 'card_last': card['card_number'][-4:]}
    return trip


def progress(trip, now):
    """(trip_status, trip_eta_status, driver point, heading, destination ETA seconds, active)."""
    pickup, destination, start = trip['pickup_point'], trip['destination_point'], trip['driver_from']
    ride = seconds_to_drive(km_between(pickup, destination))
    if trip['cancelled']:
        # a trip cancelled under way stays current for one stage, so the rider sees it end
        return 'Cancelled', 'canceled', start, 0.0, 0, trip['start'] <= trip['cancelled'] > now - STAGE_SECONDS
    elapsed = now - trip['start']
    if elapsed < 0:
        return 'Pending', '', start, 0.0, seconds_to_drive(km_between(start, pickup)) + ride, False
    stage, part = int(elapsed // STAGE_SECONDS), (elapsed % STAGE_SECONDS) / STAGE_SECONDS
    if stage == 0:
        return ('Pending', 'accepted', between(start, pickup, part), heading(start, pickup),
                seconds_to_drive(km_between(start, pickup)) * (1 - part) + ride, True)
    if stage == 1:
        return 'Pending', 'arrived', pickup, heading(start, pickup), ride, True
    if stage == 2:
        return 'Pickup', 'pickedUp', between(pickup, destination, part), heading(pickup, destination), ride * (1 - part), True
    return 'Completed', 'droppedOff', destination, heading(pickup, destination), 0, stage == 3


def history_json(trip, now, base):
    status, eta_status = progress(trip, now)[:2]
    return {'voucher_no': trip['voucher_no'], 'pickup': trip['pickup'], 'pickup_lat': trip['pickup_point'][0],
            'pickup_lng': trip['pickup_point'][1], 'destination': trip['destination'],
            'destination_lat': trip['destination_point'][0], 'destination_lng': trip['destination_point'][1],
            'fare_price': trip['fare_price'], 'trip_date': trip['trip_date'], 'trip_status': status,
            'trip_eta_status': eta_status, 'driver_name': trip['driver'][0], 'driver_phone': trip['driver'][1],
            'driver_img': base + 'images/driver.png',
            'vehicle_img': '%simages/vehicle_%s.png' % (base, trip['category'].lower()),
            'vehicle_make': trip['make'], 'vehicle_model': trip['model'], 'vehicle_license_plate': trip['plate'],
            'payment_method': {'payment_method': trip['card_type'], trip['card_type']: '***' + trip['card_last']}}


def current_json(trip, now, base):
    status, eta_status, point, degrees, eta, active = progress(trip, now)
    answer = history_json(trip, now, base)
    answer.update(driver_lat=round(point[0], 6), driver_lng=round(point[1], 6), location_bearing=direction(degrees),
                  destination_eta_seconds=int(eta), payment_method='Credit Card', credit_card='***' + trip['card_last'],
                  source_name='android', text={'accepted': 'Driver En Route', 'arrived': 'Your Driver has Arrived',
                                               'pickedUp': 'Picked Up', 'droppedOff': 'Trip Completed'}.get(eta_status, ''))
    return answer


def users_trips(user):
    return sorted((trip for trip in TRIPS.values() if trip['user_id'] == user['user_id']),
                  key=lambda trip: trip['trip_date'], reverse=True)


def get_history(fields, headers):
    now, pending = time.time(), text(fields, 'trip_status') == 'Pending'
    trips = [trip for trip in users_trips(need_user(fields)) if (progress(trip, now)[0] == 'Pending') == pending]
    return {'status': True, 'data': [history_json(trip, now, site(headers)) for trip in trips]}


def current_trip(fields, headers):
    now = time.time()
    trips = [trip for trip in users_trips(need_user(fields)) if progress(trip, now)[5]]
    return {'status': True, 'data': [current_json(trip, now, site(headers)) for trip in trips]}


def cancel_trip(fields, headers):
    user = need_user(fields)
    trip = TRIPS.get(int(digits(text(fields, 'voucher_no')) or 0))
    if trip is None or trip['user_id'] != user['user_id']:
        raise Refusal('trip_not_found', 'This trip was not found.')
    status = progress(trip, time.time())[0]
    if status != 'Pending':
        raise Refusal('cancel_wrong_status', 'This trip is %s and can no longer be cancelled.' % status)
    trip['cancelled'] = time.time()
    return {'status': True, 'data': {'voucher_no': trip['voucher_no'], 'trip_status': 'Cancelled'}}


def get_iata_match(fields, headers):
    keyword = text(fields, 'keyword').lower()
    return {'status': True, 'data': {code: {'name': name, 'name_and_code': '%s - %s' % (code, address), 'lat': lat, 'long': lng}
                                     for name, code, address, lat, lng in AIRPORTS
                                     if keyword and (keyword in name.lower() or keyword in code.lower())}}


def airlines(fields, headers):
    return {'status': True, 'data': [{'name': name, 'code': code} for name, code in AIRLINES]}


# ---- images ----

def png(width, height, rgb):
    """A PNG of one solid colour."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    rows = (b'\x00' + bytes(rgb) * width) * height
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def placeholder(name, width, height):
    """Each name gets its own colour, taken from its hash."""
    if (name, width) not in PNGS:
        PNGS[(name, width)] = png(width, height, hashlib.md5(name.encode()).digest()[:3])
    return PNGS[(name, width)]


# ---- routing ----

SIGNED = {'sign_in': sign_in, 'send_code': send_signup_code, 'verify': verify, 'sign_up': sign_up,
          'sign_out': sign_out, 'update_account': update_account, 'current_trip': current_trip,
          'get_history': get_history, 'cancel_trip': cancel_trip, 'get_card': get_card, 'save_card': save_card,
          'update_card': update_card, 'delete_card': delete_card, 'get_noty': get_noty, 'save_noty': save_noty,
          'get_favorite': get_favorite, 'update_favorite': update_favorite, 'get_iata_match': get_iata_match,
          'get_promo': get_promo, 'update_driver': update_driver, 'get_credit': get_credit,
          'add_credit': add_credit, 'view_credit': view_credit, 'apply_credit': apply_credit,
          'apply_promocode': apply_promocode}
UNSIGNED = {'app_init': app_init, 'api/booking_search_request': booking_search,
            'api/booking_placement_request': booking_placement, 'api/get_world_airlines': airlines}


def handle(method, path, query, body, headers):
    name = path.split('?', 1)[0].strip('/')
    name = name[len('mobile/'):] if name.startswith('mobile/') else name
    with LOCK:
        if name == 'sms/outbox':
            return reply(200, list(OUTBOX))
        image = re.match(r'(flags|images|icons)/([\w.-]+)\.png$', name)
        if image and method == 'GET':
            folder, file_name = image.groups()
            if folder == 'icons':
                icon = ICONS.get(int(file_name)) if file_name.isdigit() else None
                return (200, 'image/png', icon) if icon else reply(404, refusal_json('not_found', 'No such icon.'))
            return 200, 'image/png', placeholder(file_name, 32 if folder == 'flags' else 96, 24 if folder == 'flags' else 96)
        action = SIGNED.get(name) or UNSIGNED.get(name)
        if action is None:
            return reply(404, refusal_json('not_found', 'No such endpoint: /' + name))
        try:
            if name in SIGNED and not signed(headers):
                raise Refusal('invalid_signature', 'Your session has expired. Please restart the app.')
            return reply(200, action(parse_body(body, headers.get('Content-Type')), headers))
        except Refusal as refusal:
            return reply(200, refusal_json(refusal.code, refusal.text))


def reply(status, answer):
    return status, 'application/json; charset=utf-8', json.dumps(answer).encode('utf-8')


def load_airports():
    """Airports are the places of type airport in the Google stand-in's places.json."""
    path = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'places.json')
    with open(path) as places_file:
        places = json.load(places_file)
    return [(p['name'], AIRPORT_CODES.get(p['name'], p['name'][:3].upper()), p['address'], p['lat'], p['lng'])
            for p in places if 'airport' in p['types']]


def seed():
    demo = add_user(dict(DEMO_USER))
    save_card(dict(DEMO_CARD, user_id='1'), {})
    for days, pickup, destination, vehicle_id, fare in DEMO_TRIPS:
        booked = time.time() - days * 86400
        add_trip(demo, user_cards(demo)[0], vehicle_id, fare, time.strftime('%Y-%m-%d %H:%M:%S', time.localtime(booked)),
                 booked, pickup, destination)


AIRPORTS = load_airports()
seed()
